/*
 * A click listener for the promo-code button that reads the shared SessionState when clicked. It
 * picks the dialog on every click, so it follows ipcFlag as it changes.
 */
package handlers;

import android.view.View;

import app.core.SessionState;

import com.syvatro.quista.PaymentActivity;

/**
 * Opens the PIN dialog while a code waits for its PIN (ipcFlag), else the promo-code dialog.
 */
public final class PromocodeButtonListener implements View.OnClickListener {
    public final PaymentActivity activity;

    public PromocodeButtonListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ipcFlag is read at click time, not when the listener is created.
        if (SessionState.getInstance().ipcFlag) {
            activity.showRestoreDialog();
        } else {
            activity.showPromocodeDialog();
        }
    }
}
