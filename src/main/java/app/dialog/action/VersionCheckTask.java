/*
 * Background checks run against ApiClient, with results written to the activity's preferences.
 * Kind 0 parses the fetched config and sets isAppStopped. Any other kind calls registerDevice,
 * stores isAppUpdated, and on a non-"0" reply opens MainActivity and finishes. A null reply from
 * either call leaves preferences and the screen unchanged.
 */
package app.dialog.action;

import android.content.Intent;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.ui.GeneralInfoActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ApiClient;

/**
 * Background checks for the stop screen: kind 0 reads the remote config and clears the
 * stop flag when this version is still allowed; other kinds store whether the app was updated.
 */
public final class VersionCheckTask implements Runnable {

    public final int kind;
    public final GeneralInfoActivity activity;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                GeneralInfoActivity activity = this.activity;
                String configResponse = ApiClient.fetchConfig(activity);
                if (configResponse != null) {
                    try {
                        JSONObject json = new JSONObject(configResponse);
                        ArrayList<String> versions = new ArrayList<>();
                        // getJSONArray and getInt throw JSONException when a key is missing or of
                        // the wrong type; the catch below only prints it, so isAppStopped keeps
                        // its earlier value.
                        JSONArray versionsArr = json.getJSONArray("stoppedVersions");
                        for (int i = 0; i < versionsArr.length(); i++) {
                            versions.add(versionsArr.getString(i));
                        }
                        int serverAllowedVers = json.getInt("minAllowedVersionCode");
                        // Both must hold. minAllowedVersionCode 18 with stoppedVersions ["1.2.0"]
                        // clears the flag; minAllowedVersionCode 21, or a list containing "1.2.3",
                        // sets it true.
                        if (20 >= serverAllowedVers && !versions.contains("1.2.3")) {
                            // commit writes synchronously, so the flag is saved before
                            // MainActivity is started.
                            activity.preferences.edit().putBoolean("isAppStopped", false).commit();
                            Intent mainIntent = new Intent(activity.getApplicationContext(), MainActivity.class);
                            activity.startActivity(mainIntent);
                            activity.finish();
                        } else {
                            activity.preferences.edit().putBoolean("isAppStopped", true).commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default: {
                GeneralInfoActivity activity = this.activity;
                String result = ApiClient.registerDevice(activity);
                if (result != null) {
                    // Only the exact reply "0" counts as not updated; any other non-null text
                    // counts as updated.
                    if (result.equals("0")) {
                        activity.preferences.edit().putBoolean("isAppUpdated", false).commit();
                    } else {
                        activity.preferences.edit().putBoolean("isAppUpdated", true).commit();
                        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
                break;
            }
        }
    }
    public VersionCheckTask(GeneralInfoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
