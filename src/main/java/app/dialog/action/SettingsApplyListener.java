/*
 * Positive-button handler for three settings dialogs, chosen by kind: 0 theme, 1 language, any
 * other value the story-post option. Each compares the index picked through SettingsChoiceListener
 * with the active value. When they differ, it writes the new value with a synchronous commit and
 * calls the activity's matching setup method.
 */
package app.dialog.action;

import android.content.DialogInterface;

import com.syvatro.quista.ui.SettingsActivity;

import app.theme.OptionUtils;

/**
 * Stores the picked theme, language or story-post option only if it differs from the active value.
 */
public final class SettingsApplyListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SettingsActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                SettingsActivity activity = this.activity;
                // The index is mapped through OptionUtils.themeValueAt before comparing, so
                // picking the current theme again writes nothing and triggers no change callback.
                if (!OptionUtils.themeValueAt(activity.themeIndex).equals(activity.themeValue)) {
                    activity.prefs.sharedPreferences.edit()
                            .putString("APP_THEME", OptionUtils.themeValueAt(activity.themeIndex)).commit();
                    activity.setupTheme();
                }
                break;
            }
            case 1: {
                SettingsActivity activity = this.activity;
                // languageIndex selects from the activity's languages list; that entry's code is
                // what gets compared and stored.
                String selectedLanguage = activity.languages.get(activity.languageIndex).code;
                if (!selectedLanguage.equals(activity.languageValue)) {
                    activity.prefs.sharedPreferences.edit().putString("APP_LANGUAGE", selectedLanguage).commit();
                    activity.setupLanguage();
                }
                break;
            }
            default: {
                SettingsActivity activity = this.activity;
                // Stored as an int, unlike the string values of the other two keys.
                int selected = activity.pendingStoryPostIndex;
                if (selected != activity.storyPostOption) {
                    activity.prefs.sharedPreferences.edit().putInt("STORY_SHARED_POST_OPTION", selected).commit();
                    activity.setupStoryPostOption();
                }
                break;
            }
        }
    }

    public SettingsApplyListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

}
