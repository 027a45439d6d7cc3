/*
 * Holds one AlertDialog and, when run, dismisses it only while it is on screen, so a repeated or
 * late run does nothing.
 */
package app.actions;

import androidx.appcompat.app.AlertDialog;

/**
 * Closes the suggestions dialog once a suggestion is queued, if it is still showing.
 */
public final class CloseSuggestionsAction implements Runnable {
    public final AlertDialog dialog;

    public CloseSuggestionsAction(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
