/*
 * A settings screen that reads each stored value through its setup method, shows it as a summary
 * and wires each row to a dialog. Every dialog runs its setup method again first, so it opens at
 * the stored value. The dialogs share SettingsChoiceListener and SettingsApplyListener, told apart
 * by kind: 0 theme, 1 language, 2 story post, 3 logout. The preference listener is registered at
 * the end of onCreate and unregistered in onDestroy.
 */
package com.syvatro.quista.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvatro.quista.R;

import java.util.Arrays;
import java.util.List;

import app.core.InstagramHttp;
import app.core.LocaleHelper;
import app.core.SessionState;
import app.core.SettingsManager;
import app.dialog.action.SettingsApplyListener;
import app.dialog.action.SettingsChoiceListener;
import app.dialog.action.SettingsPreferenceListener;
import app.listeners.BaseThemedActivity;
import app.theme.OptionUtils;

/**
 * Settings: theme, language and story shared-post option (single-choice dialogs whose pick is
 * recorded by SettingsChoiceListener and stored by SettingsApplyListener), the quick-download and
 * auto-resume switches, and logging out of Instagram. Stored changes reach
 * SettingsPreferenceListener: a new theme applies its night mode, a new language restarts the
 * screen.
 */
public class SettingsActivity extends BaseThemedActivity {

    /** One entry of the language list; code is the stored APP_LANGUAGE value. */
    public static final class Language {
        /**
         * The code is what gets stored; the name is only shown.
         */
        public final String code;
        public final String name;

        public Language(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    public SettingsManager prefs;
    public SettingsPreferenceListener preferenceListener;
    public int themeIndex, languageIndex, pendingStoryPostIndex, storyPostOption;
    public String themeValue, languageValue;
    public List<Language> languages;
    public TextView themeSummary, languageSummary, storyPostSummary;
    public CompoundButton quickDownloadSwitch, autoResumeSwitch;
    public View logoutRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = SettingsManager.getInstance(this);
        // The list's order is the dialog's order, and the indexes the listeners receive refer to
        // it.
        languages = Arrays.asList(new Language("en", "English"),
                new Language("fr", "Français"));
        themeSummary = findViewById(R.id.settings_theme_summary);
        languageSummary = findViewById(R.id.settings_language_summary);
        storyPostSummary = findViewById(R.id.settings_story_post_summary);
        quickDownloadSwitch = findViewById(R.id.settings_quick_download_switch);
        autoResumeSwitch = findViewById(R.id.settings_auto_resume_switch);
        logoutRow = findViewById(R.id.settings_logout_row);
        setupTheme();
        setupLanguage();
        setupStoryPostOption();
        setupLogout();

        findViewById(R.id.settings_theme_row).setOnClickListener(v -> showThemeDialog());
        findViewById(R.id.settings_language_row).setOnClickListener(v -> showLanguageDialog());
        findViewById(R.id.settings_story_post_row).setOnClickListener(v -> showStoryPostDialog());
        logoutRow.setOnClickListener(v -> showLogoutDialog());
        // Defaults apply when a key is unset: quick download on, auto resume off. Each flip is
        // written at once with apply.
        quickDownloadSwitch.setChecked(prefs.sharedPreferences.getBoolean("QUICK_DOWNLOAD_OPTION", true));
        quickDownloadSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.sharedPreferences.edit().putBoolean("QUICK_DOWNLOAD_OPTION", checked).apply());
        autoResumeSwitch.setChecked(prefs.sharedPreferences.getBoolean("AUTO_RESUME_DOWNLOAD_OPTION", false));
        autoResumeSwitch.setOnCheckedChangeListener((button, checked) ->
                prefs.sharedPreferences.edit().putBoolean("AUTO_RESUME_DOWNLOAD_OPTION", checked).apply());

        // Held in a field: the preferences keep their change listeners only weakly.
        preferenceListener = new SettingsPreferenceListener(this);
        prefs.sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, so a destroyed screen gets no more change
        // callbacks.
        prefs.sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onDestroy();
    }

    /** Reads the stored theme (system when unset) into themeValue / themeIndex and shows it. */
    public void setupTheme() {
        themeValue = prefs.sharedPreferences.getString("APP_THEME", OptionUtils.themeValueAt(0));
        // A stored value missing from THEME_VALUES gives indexOf -1, which max turns into 0, so
        // the summary falls back to the first entry.
        themeIndex = Math.max(0, Arrays.asList(OptionUtils.THEME_VALUES).indexOf(themeValue));
        themeSummary.setText(getResources().getStringArray(R.array.settings_theme_entries)[themeIndex]);
    }

    /** Reads the stored language ("en" when unset) into languageValue / languageIndex and shows it. */
    public void setupLanguage() {
        languageValue = LocaleHelper.getLanguage(this, "en");
        languageIndex = 0;
        // There is no break, so the last match wins; with no match the index stays 0, the first
        // language.
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).code.equals(languageValue)) {
                languageIndex = i;
            }
        }
        languageSummary.setText(languages.get(languageIndex).name);
    }

    /** Reads the stored story shared-post option (its index, 0 when unset) and shows it. */
    public void setupStoryPostOption() {
        storyPostOption = prefs.sharedPreferences.getInt("STORY_SHARED_POST_OPTION", 0);
        // The pending index starts at the stored option; the choice listener changes it, and OK
        // stores it.
        pendingStoryPostIndex = storyPostOption;
        storyPostSummary.setText(getResources().getStringArray(R.array.settings_story_post_entries)[storyPostOption]);
    }

    /** The log-out row shows only while an Instagram session is stored. */
    public void setupLogout() {
        // The row is visible only when the current cookie header contains "sessionid=".
        logoutRow.setVisibility(InstagramHttp.getCookieHeader().contains("sessionid=") ? View.VISIBLE : View.GONE);
    }

    public void showThemeDialog() {
        // Rereading first makes the dialog preselect the stored theme, not a pick from an earlier
        // dialog that was cancelled.
        setupTheme();
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_theme_title)
                .setSingleChoiceItems(R.array.settings_theme_entries, themeIndex, new SettingsChoiceListener(this, 0))
                .setPositiveButton(android.R.string.ok, new SettingsApplyListener(this, 0))
                .setNegativeButton(R.string.dialog_btn_cancel_title, null)
                .show();
    }

    public void showLanguageDialog() {
        setupLanguage();
        // The names are taken from languages in order, so dialog positions match list indexes.
        String[] names = new String[languages.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = languages.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_language_title)
                .setSingleChoiceItems(names, languageIndex, new SettingsChoiceListener(this, 1))
                .setPositiveButton(android.R.string.ok, new SettingsApplyListener(this, 1))
                .setNegativeButton(R.string.dialog_btn_cancel_title, null)
                .show();
    }

    public void showStoryPostDialog() {
        setupStoryPostOption();
        new AlertDialog.Builder(this)
                .setTitle(R.string.settings_story_post_title)
                .setSingleChoiceItems(R.array.settings_story_post_entries, pendingStoryPostIndex, new SettingsChoiceListener(this, 2))
                .setPositiveButton(android.R.string.ok, new SettingsApplyListener(this, 2))
                .setNegativeButton(R.string.dialog_btn_cancel_title, null)
                .show();
    }

    /**
     * Yes clears the session (SettingsChoiceListener kind 3). Closing the dialog marks the session
     * as changed, so the main screen reloads its drawer header on resume.
     */
    public void showLogoutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.note_title)
                .setMessage(R.string.confirm_logout_message)
                .setPositiveButton(R.string.dialog_btn_yes_title, new SettingsChoiceListener(this, 3))
                .setNegativeButton(R.string.dialog_btn_cancel_title, null)
                .setOnDismissListener(dialog -> {
                    // The dismiss listener runs however the dialog closes, Cancel included, so the
                    // drawer reload is also requested when nothing changed. setupLogout then hides
                    // the row if the session was cleared.
                    SessionState.getInstance().pending = true;
                    setupLogout();
                })
                .show();
    }
}
