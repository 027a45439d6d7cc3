/*
 * Jobs for MainActivity chosen by kind: 0 fetches the signed-in Instagram user's profile picture
 * and username through a GraphQL query and posts them to the drawer header, 1 downloads the remote
 * config to decide whether this build is stopped or has an update, 2 opens GeneralInfoActivity in
 * launch mode 2 and finishes the activity, and any other kind shows the update dialog. Kinds 0 and
 * 1 do network work and hand UI changes to the main thread; kind 1 posts kind 3 for the dialog and
 * MainActivityTask kind 3 for a stopped build.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.config.ConfigStore;
import app.core.ApiClient;
import app.core.HttpClientManager;
import app.core.InstagramHttp;
import app.profile.ProfileHeaderTask;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;
import com.syvatro.quista.ui.GeneralInfoActivity;

import graphql.GraphqlVariables;
import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MainUpdateTask implements Runnable {
    /**
     * Chosen by the caller; 0, 1 and 2 have their own cases, and every other value, such as 3,
     * shows the update dialog.
     */
    public final int kind;
    public final MainActivity activity;

    public MainUpdateTask(MainActivity mainActivity, int i) {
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
                // Load the signed-in user's profile picture and username
                String cookieValue = InstagramHttp.getCookieValue("https://www.instagram.com", "ds_user_id");
                JSONObject userInfo = null;
                if (cookieValue != null && !cookieValue.isEmpty()) {
                    // The query asks for the reel owner only, with chaining, suggestions,
                    // logged-out extras, highlights and live status turned off.
                    String queryId = (String) ConfigStore.getInstance().queryHash;
                    GraphqlVariables graphqlVariables = new GraphqlVariables(16);
                    graphqlVariables.putString("user_id", cookieValue);
                    graphqlVariables.putBoolean("include_chaining", false);
                    graphqlVariables.putBoolean("include_reel", true);
                    graphqlVariables.putBoolean("include_suggested_users", false);
                    graphqlVariables.putBoolean("include_logged_out_extras", false);
                    graphqlVariables.putBoolean("include_highlight_reels", false);
                    graphqlVariables.putLastBoolean("include_live_status", false);
                    Uri.Builder builder = new Uri.Builder();
                    // Uri.Builder URL-encodes both query parameters, so the variables JSON can be
                    // passed as it is.
                    String uri = builder.scheme("https").authority("www.instagram.com").appendPath("graphql").appendPath("query").appendQueryParameter("query_hash", queryId).appendQueryParameter("variables", graphqlVariables.toString()).build().toString();
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(uri);
                    // Sending the stored session cookies makes the query run for the signed-in
                    // user.
                    String cookieHeader = InstagramHttp.getCookieHeader();
                    requestBuilder.addHeader("cookie", cookieHeader);
                    requestBuilder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/89.0.4389.90 Mobile Safari/535.19", new Object[]{Build.VERSION.RELEASE, Build.MODEL, Build.ID}));
                    requestBuilder.addHeader("Accept-Encoding", "gzip, deflate");
                    requestBuilder.addHeader("Accept-Language", "en-US,en;q=0.8");
                    requestBuilder.addHeader("Connection", "keep-alive");
                    requestBuilder.addHeader("Host", "www.instagram.com");
                    requestBuilder.addHeader("Origin", "https://www.instagram.com");
                    requestBuilder.addHeader("Referer", "https://www.instagram.com");
                    requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest");
                    Request request = requestBuilder.build();
                    try {
                        // execute blocks, so this case must not run on the main thread; a null
                        // body leaves userInfo null.
                        ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();
                        String responseText;
                        if (body != null) {
                            responseText = body.string();
                        } else {
                            responseText = null;
                        }
                        if (responseText != null) {
                            userInfo = new JSONObject(responseText);
                        }
                    } catch (UnknownHostException | UnsupportedEncodingException e) {
                        // Network and parsing failures are only logged, leaving userInfo null so
                        // that no header update is posted.
                        Log.e("h", "Error: " + e.getMessage());
                        e.printStackTrace();
                    } catch (Exception e) {
                        Log.e("h", "Other Error: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                // A failed request for a signed-in user posts nothing, so the header shown before
                // stays.
                if (cookieValue == null || cookieValue.isEmpty()) {
                    // Logged out: the drawer header goes.
                    new Handler(Looper.getMainLooper()).post(new ProfileHeaderTask(mainActivity, null, null));
                }
                if (userInfo != null) {
                    try {
                        // Expects data.user.reel.owner; any missing key throws a JSONException and
                        // leaves the header as it was.
                        JSONObject owner = userInfo.getJSONObject("data").getJSONObject("user").getJSONObject("reel").getJSONObject("owner");
                        String profilePicUrl = owner.getString("profile_pic_url");
                        String username = owner.getString("username");
                        new Handler(Looper.getMainLooper()).post(new ProfileHeaderTask(mainActivity, profilePicUrl, username));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                int noOpCode = MainActivity.NO_OP_CODE;
                // A null config skips every check and leaves all preferences unchanged.
                String fetchConfig = ApiClient.fetchConfig(mainActivity);
                if (fetchConfig != null) {
                    try {
                        JSONObject config = new JSONObject(fetchConfig);
                        String versionName = config.getString("versionName");
                        // versionCode is read only as a check: a missing key throws and aborts the
                        // whole update check.
                        config.getInt("versionCode");
                        ArrayList arrayList = new ArrayList();
                        JSONArray stoppedVersions = config.getJSONArray("stoppedVersions");
                        for (int index = 0; index < stoppedVersions.length(); index++) {
                            arrayList.add(stoppedVersions.getString(index));
                        }
                        // "1.2.3" and the 20 below serve as this build's version name and version
                        // code in the checks that follow.
                        String str = "1.2.3";
                        int stopped;
                        // This build is stopped when it is below the minimum version or listed as stopped
                        if (20 >= config.getInt("minAllowedVersionCode") && !arrayList.contains(str)) {
                            mainActivity.prefs.edit().putBoolean("isAppStopped", false).commit();
                            stopped = 0;
                        } else {
                            mainActivity.prefs.edit().putBoolean("isAppStopped", true).commit();
                            // The stop is committed before MainActivityTask kind 3 opens
                            // GeneralInfoActivity in launch mode 1 on the UI thread.
                            mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 3));
                            stopped = 1;
                        }
                        if (stopped == 0) {
                            // Updates are checked only when the build is not stopped;
                            // isVersionNewer compares "1.2.3" with the server's versionName.
                            if (mainActivity.isVersionNewer(str, versionName)) {
                                mainActivity.prefs.edit().putBoolean("isUpdateAvailable", true).commit();
                                mainActivity.runOnUiThread(new MainUpdateTask(mainActivity, 3));
                            } else {
                                mainActivity.prefs.edit().putBoolean("isUpdateAvailable", false).commit();
                                // Resetting the count to 0 lets the update dialog show again the
                                // next time an update is found.
                                mainActivity.prefs.edit().putInt("CountToNotifyUpdate", 0).apply();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                int noOpCode = MainActivity.NO_OP_CODE;
                Objects.requireNonNull(mainActivity);
                Intent intent = new Intent(mainActivity.getApplicationContext(), GeneralInfoActivity.class);
                // Launch mode 2 is requested after MainActivityTask kind 2 gets "0" from device
                // registration; finish then removes MainActivity from the back stack.
                intent.putExtra(" com.syvatro.quista.ui.launchAs", 2);
                mainActivity.startActivity(intent);
                mainActivity.finish();
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                // The dialog appears only while CountToNotifyUpdate is 0 or below; both buttons
                // set it to 10, which hides later prompts until kind 1 resets it.
                if (mainActivity.prefs.getInt("CountToNotifyUpdate", 0) <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle(R.string.update_available_dialog_title);
                    builder.setMessage(R.string.update_available_dialog_message);
                    // The positive button opens the store listing through DialogClickListener; the
                    // negative one only stores the count through DialogActionListener.
                    builder.setPositiveButton(R.string.update_available_dialog_positive_btn_title, new DialogClickListener(mainActivity)).setNegativeButton(R.string.update_available_dialog_negative_btn_title, new DialogActionListener(mainActivity));
                    Dialog create = builder.create();
                    create.show();
                    // The custom background drawable is applied to the window after the dialog has
                    // been shown.
                    create.getWindow().setBackgroundDrawable(mainActivity.getResources().getDrawable(R.drawable.dialog_default_bg, mainActivity.getTheme()));
                }
                return;
            }
        }
    }
}
