/*
 * Runnable that dismisses a payment dialog and then switches PaymentActivity to its subscribed
 * view; both kinds run the same two steps.
 */
package app.listeners;

import androidx.appcompat.app.AlertDialog;

import com.syvatro.quista.PaymentActivity;

import java.util.Objects;

public final class PaymentDismissTask implements Runnable {
    /**
     * Any value is accepted; 0 and every other value lead to identical code.
     */
    public final int kind;
    public final PaymentActivity activity;
    public final AlertDialog dialog;

    /**
     * Must run on the main thread, because it dismisses a dialog and updates views.
     */
    public PaymentDismissTask(PaymentActivity paymentActivity, AlertDialog alertDialog, int i) {
        this.kind = i;
        this.activity = paymentActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PaymentActivity paymentActivity = this.activity;
                AlertDialog alertDialog = this.dialog;
                Objects.requireNonNull(paymentActivity);
                // The dialog must be non-null, since only the activity is null-checked.
                alertDialog.dismiss();
                paymentActivity.showSubscribedState();
                return;
            }
            default: {
                PaymentActivity paymentActivity = this.activity;
                AlertDialog alertDialog = this.dialog;
                Objects.requireNonNull(paymentActivity);
                alertDialog.dismiss();
                paymentActivity.showSubscribedState();
                return;
            }
        }
    }
}
