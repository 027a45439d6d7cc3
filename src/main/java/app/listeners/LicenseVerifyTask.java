/*
 * Redeems a promo code and email through ApiClient on a background thread and applies the server's
 * reply. The status field of the JSON reply selects which SessionState fields are written and
 * saved, and which UI runnable is queued with runOnUiThread: dismissing the payment dialog,
 * opening the purchase screen or updating the status text. Every outcome, including a null reply,
 * a JSON error or any other thrown error, ends by queuing a HideViewRunnable for the progress
 * view.
 */
package app.listeners;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.ApiClient;
import app.core.SessionState;
import app.ui.OpenPurchaseRunnable;

import com.syvatro.quista.PaymentActivity;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseVerifyTask implements Runnable {
    public final PaymentActivity activity;
    public final RelativeLayout progressView;
    public final AlertDialog dialog;
    public final String promoCode;
    public final String email;
    public final TextView statusText;

    public LicenseVerifyTask(PaymentActivity activity, String promoCode, String email, RelativeLayout progressView, AlertDialog dialog, TextView statusText) {
        this.activity = activity;
        this.promoCode = promoCode;
        this.email = email;
        this.progressView = progressView;
        this.dialog = dialog;
        this.statusText = statusText;
    }

    @Override
    public void run() {
        PaymentActivity paymentActivity = activity;
        String pcValue = promoCode;
        String email = this.email;
        RelativeLayout progressView = this.progressView;
        AlertDialog dialog = this.dialog;
        TextView statusText = this.statusText;
        int i = PaymentActivity.initMarker;
        Objects.requireNonNull(paymentActivity);
        Runnable hideTask;
        try {
            try {
                // Runs on the executor thread, since PromoClickListener submits it there, so every
                // UI change below goes through runOnUiThread and is not made directly.
                String response = ApiClient.redeemPromoCode(paymentActivity, pcValue, email, null, 112);
                if (response != null) {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt, getLong and getString throw JSONException when a key is missing,
                    // which skips the rest of the branch and hides the progress view via
                    // HideViewRunnable.
                    int status = jsonObject.getInt("status");
                    // The value is discarded, but reading it still requires the key. A reply
                    // without "message" is therefore handled like any other missing key, and no
                    // state changes.
                    jsonObject.getString("message");
                    switch (status) {
                        case 201:
                            // Both dates are read before any SessionState write, so a missing key
                            // leaves the saved state untouched. Each is multiplied by 1000 when
                            // stored, e.g. 1500 becomes 1500000.
                            long expirationDate = jsonObject.getLong("expirationDate");
                            long activationDate = jsonObject.getLong("activationDate");
                            SessionState sessionState2 = SessionState.getInstance();
                            sessionState2.hpcFlag = true;
                            sessionState2.edTime = expirationDate * 1000;
                            sessionState2.adTime = activationDate * 1000;
                            sessionState2.saveStateSync(paymentActivity.getApplicationContext());
                            break;
                        // As in 201, every key is read before the first SessionState write. After
                        // saving, the payment dialog is dismissed on the UI thread.
                        case 202:
                            String tokenValue = jsonObject.getString("token");
                            long activationDate2 = jsonObject.getLong("activationDate");
                            long expirationDate2 = jsonObject.getLong("expirationDate");
                            SessionState sessionState3 = SessionState.getInstance();
                            sessionState3.tokenValue = tokenValue;
                            sessionState3.ipsFlag = true;
                            sessionState3.hpcFlag = true;
                            sessionState3.ueValue = email;
                            sessionState3.pcValue = pcValue;
                            sessionState3.adTime = activationDate2 * 1000;
                            sessionState3.edTime = expirationDate2 * 1000;
                            SessionState.getInstance().saveStateSync(paymentActivity.getApplicationContext());
                            paymentActivity.runOnUiThread(new PaymentDismissTask(paymentActivity, dialog, 0));
                            break;
                        // Reads no further keys, so this branch cannot fail on a missing key once
                        // status is known.
                        case 203:
                            SessionState.getInstance().pcValue = pcValue;
                            SessionState.getInstance().ueValue = email;
                            SessionState.getInstance().ipcFlag = true;
                            SessionState.getInstance().saveStateSync(paymentActivity.getApplicationContext());
                            paymentActivity.runOnUiThread(new OpenPurchaseRunnable(paymentActivity, dialog));
                            break;
                        // Clears both flags before saving, so status 105 undoes the ipsFlag and
                        // hpcFlag that 201 or 202 set.
                        case 105:
                            SessionState.getInstance().ipsFlag = false;
                            SessionState.getInstance().hpcFlag = false;
                            SessionState.getInstance().saveStateSync(paymentActivity.getApplicationContext());
                            paymentActivity.runOnUiThread(new ShowStatusTask(statusText, 0));
                            break;
                        case 107:
                            paymentActivity.runOnUiThread(new StatusUpdateTask(statusText, 0));
                            break;
                        case 109:
                            paymentActivity.runOnUiThread(new ShowStatusTask(statusText, 1));
                            break;
                        // Any other status changes no state and only leads to hiding the progress
                        // view.
                        default:
                            break;
                    }
                    // Queued after any status runnable above, so the UI thread applies the status
                    // update before hiding the view.
                    hideTask = new HideViewRunnable(progressView, 1);
                } else {
                    // A null reply counts as a failure: an error toast is queued first, then the
                    // view is hidden.
                    paymentActivity.runOnUiThread(new ErrorToastTask(paymentActivity, progressView, 0));
                    hideTask = new HideViewRunnable(progressView, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideTask = new HideViewRunnable(progressView, 0);
            }
        } catch (Throwable e) {
            // Any other error, such as a runtime exception from the API call or the state save,
            // still hides the view before being rethrown to the executor.
            paymentActivity.runOnUiThread(new HideViewRunnable(progressView, 2));
            throw e;
        }
        // the progress view is hidden on every path
        paymentActivity.runOnUiThread(hideTask);
    }
}
