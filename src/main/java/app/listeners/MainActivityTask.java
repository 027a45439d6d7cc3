/*
 * Jobs for MainActivity chosen by kind: 0 checks whether OverlyService is running and posts the
 * result to the main thread, 1 sends a stored promo code again and updates SessionState from the
 * server's status, 2 registers the device and records the outcome in preferences, and any other
 * kind opens GeneralInfoActivity in launch mode 1. Kind 3 is posted by MainUpdateTask when this
 * build is stopped, and kind 2 may in turn post MainUpdateTask kind 2.
 */
package app.listeners;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.core.ApiClient;
import app.core.AppUtils;
import app.core.SessionState;
import app.overlay.OverlaySwitchSyncTask;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.ui.GeneralInfoActivity;
import com.syvatro.quista.ui.OverlyService;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                int noOpCode = MainActivity.NO_OP_CODE;
                Objects.requireNonNull(mainActivity);
                // Only the switch update is posted to the main looper, because views must be
                // changed on the main thread.
                boolean isRunning = AppUtils.isServiceRunning(mainActivity, OverlyService.class);
                new Handler(Looper.getMainLooper()).post(new OverlaySwitchSyncTask(mainActivity, isRunning));
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                int noOpCode = MainActivity.NO_OP_CODE;
                Objects.requireNonNull(mainActivity);
                // Nothing is sent unless a promo code was recorded earlier; the stored code, ue
                // value and token go out with the fixed argument 113.
                if (SessionState.getInstance().hpcFlag) {
                    String response = ApiClient.redeemPromoCode(mainActivity, SessionState.getInstance().pcValue, SessionState.getInstance().ueValue, SessionState.getInstance().tokenValue, 113);
                    try {
                        // A null response becomes an empty string, which JSONObject rejects with a
                        // JSONException, so the state stays unchanged.
                        JSONObject jsonObject = new JSONObject(response == null ? "" : response);
                        int status = jsonObject.getInt("status");
                        jsonObject.getString("message");
                        SessionState sessionState;
                        // Update the stored license state from the server's status code
                        if (status == 201) {
                            long expirationDate = jsonObject.getLong("expirationDate");
                            long activationDate = jsonObject.getLong("activationDate");
                            sessionState = SessionState.getInstance();
                            sessionState.hpcFlag = true;
                            sessionState.ipsFlag = true;
                            // Multiplying by 1000 turns second values into milliseconds, e.g.
                            // 1700000 becomes 1700000000.
                            sessionState.edTime = expirationDate * 1000L;
                            sessionState.adTime = activationDate * 1000L;
                        } else if (status == 105) {
                            // Status 105 clears only the ips flag and keeps the code and both
                            // times.
                            SessionState.getInstance().ipsFlag = false;
                            sessionState = SessionState.getInstance();
                        } else {
                            // Any status other than 201, 105 or 106 returns without saving.
                            if (status != 106) {
                                return;
                            }
                            sessionState = SessionState.getInstance();
                            sessionState.hpcFlag = true;
                            sessionState.ipsFlag = false;
                            sessionState.edTime = 0L;
                            sessionState.adTime = 0L;
                        }
                        // Each of the three handled statuses persists the updated singleton
                        // through saveState.
                        sessionState.saveState(mainActivity.getApplicationContext());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                int noOpCode = MainActivity.NO_OP_CODE;
                String result = ApiClient.registerDevice(mainActivity);
                // A null result leaves both preferences untouched.
                if (result != null) {
                    // A "0" result marks the app as not updated and runs MainUpdateTask kind 2 on
                    // the UI thread, which opens GeneralInfoActivity in mode 2 and finishes this
                    // activity; any other result marks it as updated.
                    if (result.equals("0")) {
                        // commit writes synchronously, so the flags are stored before the next
                        // screen opens.
                        mainActivity.prefs.edit().putBoolean("isAppUpdated", false).commit();
                        mainActivity.prefs.edit().putBoolean("HCWTIVTUON", true).commit();
                        mainActivity.runOnUiThread(new MainUpdateTask(mainActivity, 2));
                    } else {
                        mainActivity.prefs.edit().putBoolean("isAppUpdated", true).commit();
                        mainActivity.prefs.edit().putBoolean("HCWTIVTUON", true).commit();
                    }
                }
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                int noOpCode = MainActivity.NO_OP_CODE;
                Objects.requireNonNull(mainActivity);
                Intent intent = new Intent(mainActivity.getApplicationContext(), GeneralInfoActivity.class);
                // Launch mode 1 is the stopped-build screen, which MainUpdateTask kind 1 requests.
                intent.putExtra(" com.syvatro.quista.ui.launchAs", 1);
                mainActivity.startActivity(intent);
                return;
            }
        }
    }
}
