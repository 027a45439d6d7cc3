/*
 * Reacts to changes in the settings activity's shared preferences. A new APP_LANGUAGE marks
 * settings changed, reads the code with "en" as default, starts a new SettingsActivity task and
 * exits the process. A new APP_THEME marks settings changed and sets the app-wide night mode.
 * Other keys are ignored.
 */
package app.dialog.action;

import android.content.Intent;
import android.content.SharedPreferences;

import com.syvatro.quista.ui.SettingsActivity;

import app.theme.OptionUtils;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Reacts to stored preference changes: a new language restarts the settings screen,
 * a new theme applies its night mode.
 */
public final class SettingsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final SettingsActivity activity;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SettingsActivity activity = this.activity;
        switch (key) {
            case "APP_LANGUAGE": {
                activity.prefs.settingsChanged = true;
                activity.languageValue = sharedPreferences.getString("APP_LANGUAGE", "en");
                // Recreate the screen in the new locale and end the process.
                Intent recreate = new Intent(activity, SettingsActivity.class);
                recreate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(recreate);
                activity.finish();
                // exit(0) ends the whole process right after the start request, so nothing later
                // in this handler runs.
                Runtime.getRuntime().exit(0);
                break;
            }
            case "APP_THEME": {
                activity.prefs.settingsChanged = true;
                // Night mode is derived from activity.themeIndex through OptionUtils, not read
                // back from sharedPreferences.
                AppCompatDelegate.setDefaultNightMode(
                        OptionUtils.toNightMode(OptionUtils.themeValueAt(activity.themeIndex)));
                break;
            }
        }
    }

    public SettingsPreferenceListener(SettingsActivity activity) {
        this.activity = activity;
    }
}
