package app.listeners;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import app.core.LocaleHelper;
import app.core.SettingsManager;
import app.theme.OptionUtils;
import f.j_2;
import f.l_2;

import java.util.Locale;

public class BaseThemedActivity extends j_2 {
    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        // Only on API 25 and below is the stored language forced into the configuration. It falls
        // back to the device language, and layout direction follows the locale.
        if (Build.VERSION.SDK_INT <= 25) {
            Locale locale = new Locale(LocaleHelper.getLanguage(this, Locale.getDefault().getLanguage()));
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        String string = SettingsManager.getInstance((Context) this).prefs.getString("APP_THEME", null);
        // This runs before super.onCreate so the night mode is set before the activity builds. A
        // missing APP_THEME passes null to toNightMode.
        if (l_2.n != OptionUtils.toNightMode(string)) {
            l_2.z(OptionUtils.toNightMode(string));
        }
        super.onCreate(bundle);
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleHelper.wrap(context));
    }
}
