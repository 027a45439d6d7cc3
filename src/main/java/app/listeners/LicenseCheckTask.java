/*
 * Submits a pin code with stored session values to the server through ApiClient, then updates the
 * shared SessionState singleton by the returned status and posts UI work back with runOnUiThread.
 * Statuses 105, 107 and 111 put a message in messageView. Statuses 201 and 202 record activation
 * and expiration times, and 202 also stores a new token and dismisses the payment dialog. Every
 * path that ends normally posts a HideViewRunnable for the container, with a mode that differs for
 * a null response (2), a parsed response (3) and a JSON error (4).
 */
package app.listeners;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvatro.quista.PaymentActivity;

import app.core.ApiClient;
import app.core.SessionState;

import org.json.JSONException;
import org.json.JSONObject;

public final class LicenseCheckTask implements Runnable {
   public final PaymentActivity activity;
   public final String token;
   public final RelativeLayout container;
   public final AlertDialog dialog;
   public final TextView messageView;

   public LicenseCheckTask(PaymentActivity activity, String token, RelativeLayout container, AlertDialog dialog, TextView messageView) {
      this.activity = activity;
      this.token = token;
      this.container = container;
      this.dialog = dialog;
      this.messageView = messageView;
   }

   @Override
   public final void run() {
      PaymentActivity activity = this.activity;
      String token = this.token;
      RelativeLayout container = this.container;
      AlertDialog dialog = this.dialog;
      TextView messageView = this.messageView;

      // Runnable posted once the server response has been handled.
      Runnable finish;
      try {
         try {
            // pcValue and ueValue are read from SessionState at call time, so they must be set
            // before this task runs. A null result counts as failure, which posts an error toast
            // and hides the container with mode 2.
            String response = ApiClient.submitPinCode(activity, token, SessionState.getInstance().pcValue, SessionState.getInstance().ueValue, 114);
            if (response == null) {
               activity.runOnUiThread(new ErrorToastTask(activity, container, 1));
               finish = new HideViewRunnable(container, 2);
            } else {
               JSONObject object = new JSONObject(response);
               int status = object.getInt("status");
               object.getString("message");
               // Status 105 clears all three session flags and saves them before the message is
               // posted.
               if (status == 105) {
                  SessionState.getInstance().ipsFlag = false;
                  SessionState.getInstance().hpcFlag = false;
                  SessionState.getInstance().ipcFlag = false;
                  SessionState.getInstance().saveStateSync(activity.getApplicationContext());
                  activity.runOnUiThread(new StatusMessageRunnable(messageView, 1));
               } else if (status == 107) {
                  activity.runOnUiThread(new StatusTextRunnable(messageView, 3));
               } else if (status == 111) {
                  activity.runOnUiThread(new StatusMessageRunnable(messageView, 2));
               } else if (status == 201) {
                  // Server times are multiplied by 1000 before they are stored, so 1700000000
                  // becomes 1700000000000. They are read as seconds and kept as milliseconds.
                  long expirationDate = object.getLong("expirationDate");
                  long activationDate = object.getLong("activationDate");
                  SessionState state = SessionState.getInstance();
                  state.hpcFlag = true;
                  state.edTime = expirationDate * 1000L;
                  state.adTime = activationDate * 1000L;
                  state.saveStateSync(activity.getApplicationContext());
               } else if (status == 202) {
                  String newToken = object.getString("token");
                  long activationDate = object.getLong("activationDate");
                  long expirationDate = object.getLong("expirationDate");
                  SessionState state = SessionState.getInstance();
                  // Status 202 replaces the stored token, sets ipsFlag and hpcFlag and clears
                  // ipcFlag. The state is saved before the dismiss task is posted.
                  state.tokenValue = newToken;
                  state.ipsFlag = true;
                  state.hpcFlag = true;
                  state.ipcFlag = false;
                  state.adTime = activationDate * 1000L;
                  state.edTime = expirationDate * 1000L;
                  SessionState.getInstance().saveStateSync(activity.getApplicationContext());
                  activity.runOnUiThread(new PaymentDismissTask(activity, dialog, 1));
               }
               // Reached for every parsed status, including any not matched above.
               finish = new HideViewRunnable(container, 3);
            }
         } catch (JSONException e) {
            e.printStackTrace();
            // A malformed body, or a missing field such as status or expirationDate, ends here and
            // hides the container with mode 4 without showing any message.
            finish = new HideViewRunnable(container, 4);
         }
      } catch (Throwable e) {
         // Any other throwable still hides the container on the UI thread before it is rethrown,
         // so the container is not left showing.
         activity.runOnUiThread(new HideViewRunnable(container, 4));
         throw e;
      }

      activity.runOnUiThread(finish);
   }
}
