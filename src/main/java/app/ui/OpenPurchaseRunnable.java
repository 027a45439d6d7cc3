/*
 * Main-thread step between the two payment dialogs.
 */
package app.ui;

import androidx.appcompat.app.AlertDialog;

import com.syvatro.quista.PaymentActivity;

/**
 * After the backend has sent a PIN (promo status 203): closes the promo-code dialog and opens the
 * PIN dialog. Runs on the main thread.
 */
public final class OpenPurchaseRunnable implements Runnable {
    public final PaymentActivity activity;
    public final AlertDialog dialog;

    public OpenPurchaseRunnable(PaymentActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The promo-code dialog is dismissed first, so the PIN dialog opened by showRestoreDialog
        // is not stacked over it.
        dialog.dismiss();
        activity.showRestoreDialog();
    }
}
