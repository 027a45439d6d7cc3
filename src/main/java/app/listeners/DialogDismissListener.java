package app.listeners;

import android.content.DialogInterface;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.ui.OverlyService;

/**
 * Resyncs the overlay switch with OverlyService.isRunning when the dialog closes.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MainActivity act = this.activity;
        // Cleared before setChecked, so a change fired by setChecked is skipped by
        // OverlayToggleListener. Only when the state changes: otherwise no change fires and the skip
        // would swallow the next real toggle.
        if (act.overlayToggle.isChecked() != OverlyService.isRunning) act.reactToToggle = false;
        act.overlayToggle.setChecked(OverlyService.isRunning);
    }
}
