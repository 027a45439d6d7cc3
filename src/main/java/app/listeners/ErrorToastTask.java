/*
 * Main-thread runnable that shows the short network-error toast for the payment screen's
 * promo-code and PIN requests.
 */
package app.listeners;

import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;

/**
 * Shown when the backend gave no answer (kind 0 promo code, 1 PIN). Runs on the main thread; the
 * caller hides the loading view itself.
 */
public final class ErrorToastTask implements Runnable {
    public final PaymentActivity activity;

    public ErrorToastTask(PaymentActivity activity, RelativeLayout loadingView, int kind) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The application context is used, so the toast does not depend on the activity's own
        // context.
        Toast.makeText(activity.getApplicationContext(), R.string.promocode_network_error_message, Toast.LENGTH_SHORT).show();
    }
}
