/*
 * Background request for a fresh PIN, answered through main-thread runnables. The request reads
 * the code and e-mail saved in SessionState. Each answer maps to one status runnable, and a hide
 * runnable for the loading view always follows.
 */
package app.tasks;

import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ApiClient;
import app.core.SessionState;
import app.listeners.ErrorToastTask;
import app.listeners.HideViewRunnable;
import app.listeners.ShowStatusTask;
import app.listeners.StatusUpdateTask;

import com.syvatro.quista.PaymentActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Resend PIN": runs off the main thread and repeats the promo-code request with the stored code
 * and e-mail, so the backend sends a new PIN (status 203). Shows the answer in the PIN dialog's
 * status text and always hides the loading view at the end.
 */
public final class LoadThumbnailTask implements Runnable {
    public final PaymentActivity activity;
    public final RelativeLayout loadingView;
    public final TextView statusText;

    public LoadThumbnailTask(PaymentActivity activity, RelativeLayout loadingView, TextView statusText) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.statusText = statusText;
    }

    @Override
    public void run() {
        SessionState state = SessionState.getInstance();
        try {
            String response = ApiClient.redeemPromoCode(activity, state.pcValue, state.ueValue, null, 112);
            if (response == null) {
                activity.runOnUiThread(new ErrorToastTask(activity, loadingView, 1));
            } else {
                // A reply that is not JSON, or that lacks status, lands in the catch: it prints
                // only a stack trace and shows no message.
                int status = new JSONObject(response).getInt("status");
                // Status map: 203 PIN sent, 105 invalid, 109 expired, 107 not valid. Any other
                // status shows nothing, but the loading view is still hidden.
                if (status == 203) {
                    activity.runOnUiThread(new StatusUpdateTask(statusText, 1));
                } else if (status == 105 || status == 109) {
                    activity.runOnUiThread(new ShowStatusTask(statusText, status == 105 ? 0 : 1));
                } else if (status == 107) {
                    activity.runOnUiThread(new StatusUpdateTask(statusText, 0));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Posted from finally, after any message, so the main thread shows the message first
            // and hides the loading view next, even after an exception.
            activity.runOnUiThread(new HideViewRunnable(loadingView, 1));
        }
    }
}
