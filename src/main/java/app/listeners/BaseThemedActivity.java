/*
 * Base activity that applies the saved language and theme before the screen is built:
 * attachBaseContext wraps the context through LocaleHelper, applyOverrideConfiguration also forces
 * the locale on older platforms, and onCreate sets the app-wide night mode from the "APP_THEME"
 * preference before calling super.
 */
package app.listeners;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import app.core.LocaleHelper;
import app.core.SettingsManager;
import app.theme.OptionUtils;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import java.util.Locale;

public class BaseThemedActivity extends AppCompatActivity {
    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        // On API 25 and below, the language from LocaleHelper, defaulting to the device language,
        // is written straight into the configuration.
        if (Build.VERSION.SDK_INT <= 25) {
            Locale locale = new Locale(LocaleHelper.getLanguage(this, Locale.getDefault().getLanguage()));
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        String string = SettingsManager.getInstance((Context) this).sharedPreferences.getString("APP_THEME", null);
        // The night mode is set before super.onCreate so the delegate builds the screen with it,
        // and only when it differs from the current mode.
        if (AppCompatDelegate.getDefaultNightMode() != OptionUtils.toNightMode(string)) {
            AppCompatDelegate.setDefaultNightMode(OptionUtils.toNightMode(string));
        }
        super.onCreate(bundle);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }
}
