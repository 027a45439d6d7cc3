/*
 * Reads the stored language code through SettingsManager and, if there is one, builds a context
 * whose configuration uses that locale and its layout direction.
 */
package app.core;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The language chosen in Settings (APP_LANGUAGE in the settings preferences) and a context that
 * carries it. With no choice stored, contexts are left as they are.
 */
public class LocaleHelper {

    public static String getLanguage(Context context, String defaultLanguage) {
        return SettingsManager.getInstance(context).sharedPreferences.getString("APP_LANGUAGE", defaultLanguage);
    }

    public static Context wrap(Context context) {
        String language = getLanguage(context, null);
        if (language == null || language.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default for the whole process, so it affects every later
        // default-locale call, not only the returned context.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
