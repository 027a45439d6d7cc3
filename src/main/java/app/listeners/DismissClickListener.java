/*
 * Closes one AlertDialog from a button. The kind decides whether the dialog must be showing first
 * and whether it is dismissed or cancelled.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.PaymentActivity;

public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissClickListener(androidx.appcompat.app.AlertDialog d, int type) {
        kind = type;
        dialog = d;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                androidx.appcompat.app.AlertDialog d = this.dialog;
                int noOpCode = MainActivity.NO_OP_CODE;
                if (d.isShowing()) d.dismiss();
                break;
            }
            case 1: {
                androidx.appcompat.app.AppCompatDialog d = this.dialog;
                int noOpCode = PaymentActivity.NO_OP_CODE;
                d.dismiss();
                break;
            }
            case 2:
                this.dialog.dismiss();
                break;
            // Kinds other than 0, 1 and 2 cancel rather than dismiss, which also runs the dialog's
            // cancel listener. OverlayToggleListener uses kind 3 for its close button.
            default:
                Dialog d = this.dialog;
                if (d.isShowing()) d.cancel();
                break;
        }
    }
}
