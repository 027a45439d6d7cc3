package app.dialog.action;

import android.content.DialogInterface;

import com.syvatro.quista.ui.SettingsActivity;

import app.core.SessionState;

/**
 * Records the newly selected item index as the user steps through the theme, language and
 * story-post pickers; any other kind calls SessionState.clearSession.
 */
public final class SettingsChoiceListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SettingsActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The pickers only record the index here. Nothing is stored until SettingsApplyListener
        // runs.
        switch (kind) {
            case 0:
                // which is the position of the item picked in the dialog list.
                activity.themeIndex = which;
                break;
            case 1:
                activity.languageIndex = which;
                break;
            case 2:
                activity.pendingStoryPostIndex = which;
                break;
            // Any kind other than 0, 1 or 2 calls SessionState.clearSession instead of recording
            // an index.
            default: {
                SettingsActivity activity = this.activity;
                SessionState.clearSession(activity);
                break;
            }
        }
    }

    public SettingsChoiceListener(SettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

}
