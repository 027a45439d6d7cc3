/*
 * Hosts the main screen: a toolbar with a navigation drawer, a bottom bar that switches between a
 * home fragment and a download fragment, and wiring for remote config, billing and background
 * tasks. onCreate restores session values from preferences and builds or reuses the fragments held
 * by the FragmentNavigator singleton. It then loads the defaults XML into Firebase Remote Config,
 * starts a fetch, registers a billing listener and queues several tasks on the shared
 * BackgroundExecutor. Shared text, clipboard text on focus, tab changes, back presses and billing
 * code 198 are passed to each Callback in listeners. onDestroy tears down the listeners, the
 * navigator singleton, the billing connection and, unless the overlay service is running, the
 * download manager.
 */
package com.syvatro.quista;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvatro.quista.ui.OverlyService;

import app.config.ConfigStore;
import dialogs.RateOkClickListener;
import app.downloads.DownloadFragment;
import drawer.DrawerStateTask;
import app.download.HomeFragment;
import app.task.BottomNavListener;
import app.listeners.ActionClickListener;
import app.listeners.BaseThemedActivity;
import app.listeners.ConfigFetchListener;
import app.listeners.DialogActionListener2;
import main.FragmentNavigator;
import app.listeners.MainActivityTask;
import app.listeners.MainUpdateTask;
import app.listeners.OverlayToggleListener;
import app.util.MediaUtil;
import app.model.FragmentRequest;
import app.core.AppStateHolder;
import app.core.BackgroundExecutor;
import app.core.BillingManager;
import app.core.DownloadManager;
import app.core.SessionState;
import app.core.CharShifter;
import app.prefs.PrefsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends BaseThemedActivity {

    /**
     * Filled in onCreate from the Firebase app's component container; the settings step, the
     * defaults, the fetch and the query_hash read all go through this holder.
     */
    public na.b_2 remoteConfigHolder;

    public FragmentNavigator fragmentNavigator;

    public BillingManager billingManager;

    public BottomNavigationView bottomNavigation;

    public FragmentManager fragmentManager;

    public DrawerLayout drawerLayout;

    public CompoundButton overlayToggle;

    public SharedPreferences prefs;

    /**
     * Walked in insertion order by every dispatch loop in this class.
     */
    public List<Callback> listeners = new ArrayList<>();

    public boolean reactToToggle = true;

    public static final int NO_OP_CODE;

    /**
     * Receivers of activity events, each called for every entry in listeners. In onBackPressed,
     * the first callback that returns true from onBackPressedHandled consumes the press, and later
     * callbacks are not asked.
     */
    public static interface Callback {

        void onClipboardText(String clipboardText);

        void onSharedText(String sharedText);

        void onTabSelected(int position);

        void onPremiumActivated();

        boolean onBackPressedHandled();

        void showDialog(boolean checked, DialogInterface.OnDismissListener onDismissListener);

    }

    static {
        NO_OP_CODE = 0;
    }

    /**
     * Setup runs in a fixed order: session values load before any background task is queued, the
     * overlay switch and its listener exist before MainActivityTask(this, 0) is queued, and the
     * fragments are built before remote config and billing are wired. The rate dialog check comes
     * last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        SessionState state = SessionState.getInstance();
        Context applicationContext = getApplicationContext();
        SharedPreferences preferences = PrefsHelper.getPreferences(applicationContext);
        // Each SessionState field is refreshed from preferences on every creation, with false,
        // null or 0 when a key is absent.
        state.ipsUpdatedFlag = preferences.getBoolean("APP_UTILS_IPSU", false);
        state.ipsFlag = preferences.getBoolean("APP_UTILS_IPS", false);
        state.hpcFlag = preferences.getBoolean("APP_UTILS_HPC", false);
        state.ipcFlag = preferences.getBoolean("APP_UTILS_IPC", false);
        // Both string values pass through CharShifter.shiftChars with shift 1 before they are
        // stored; the token is taken as stored.
        state.pcValue = CharShifter.shiftChars(preferences.getString("APP_UTILS_PC", null), 1);
        state.ueValue = CharShifter.shiftChars(preferences.getString("APP_UTILS_UE", null), 1);
        state.tokenValue = preferences.getString("APP_UTILS_TK", null);
        state.adTime = preferences.getLong("APP_UTILS_AD", 0L);
        state.edTime = preferences.getLong("APP_UTILS_ED", 0L);
        state.lsvTime = preferences.getLong("APP_UTILS_LSV", 0L);
        // The stored int is XORed with a fixed constant, so an absent key yields that constant
        // rather than 0.
        state.fdcValue = preferences.getInt("APP_UTILS_FDC", 0) ^ 0x7cd;

        prefs = PrefsHelper.getPreferences(this);
        AppStateHolder holder = AppStateHolder.getInstance();
        // Only newAppPlan and downloadCountToShowAd are copied into AppStateHolder, defaulting to
        // true and 5 when the keys are missing.
        holder.newAppPlan = prefs.getBoolean("isNewAppPlan", true);

        holder = AppStateHolder.getInstance();
        prefs.getBoolean("isUseAdaptiveBanner", false);

        holder = AppStateHolder.getInstance();
        holder.downloadCountToShowAd = prefs.getInt("downloadCountToShowAd", 5);

        setContentView(R.layout.activity_main);
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(mainToolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerStateChanged(int newState) {
                // Inside this anonymous toggle, this refers to the toggle, so DrawerStateTask
                // receives the toggle rather than the activity; a new task is queued for every
                // drawer state change.
                BackgroundExecutor.getInstance().executor.execute(new DrawerStateTask(this));
            }

        };
        DrawerLayout dl = drawerLayout;
        // register the toggle as a drawer listener
        dl.addDrawerListener(toggle);
        NavigationView navigationView = ((NavigationView) findViewById(R.id.nav_drawer_view));
        // The same listener class is constructed again with 1 further down, as the completion
        // listener of the config fetch.
        navigationView.setNavigationItemSelectedListener(new ConfigFetchListener(this, 0));
        toggle.syncState();
        toggle.syncState();
        MenuItem overlayToggleMenuItem = navigationView.getMenu().findItem(R.id.action_bg_download_toggle);
        // The drawer item's action view is the overlay switch; onActivityResult later sets it
        // checked, which runs OverlayToggleListener just as a user tap would.
        overlayToggle = (CompoundButton) overlayToggleMenuItem.getActionView();

        overlayToggle.setOnCheckedChangeListener(new OverlayToggleListener(this));
        BackgroundExecutor.getInstance().executor.execute(new MainActivityTask(this, 0));

        bottomNavigation = ((BottomNavigationView) findViewById(R.id.nav_view));
        // The view does not restore its own selection; the branch below selects the tab from the
        // navigator's current request.
        bottomNavigation.setSaveEnabled(false);
        boolean hasInstance = false;
        // Checked before getInstance is called. It decides between building new fragments and
        // reusing the ones already registered in the navigator.
        if (FragmentNavigator.instance != null) {
            hasInstance = true;
        }
        fragmentNavigator = FragmentNavigator.getInstance();
        // The listener is installed before the reuse branch calls setSelectedItemId, so restoring
        // the tab also runs BottomNavListener.
        bottomNavigation.setOnItemSelectedListener(new BottomNavListener(this));

        fragmentManager = getSupportFragmentManager();

        if (!hasInstance) {
            // These tags are the keys that find and the switch below rely on, so renaming one
            // breaks the reuse path.
            FragmentRequest homeRequest = new FragmentRequest(new HomeFragment(), "homeFragment");
            FragmentRequest downloadRequest = new FragmentRequest(new DownloadFragment(), "downloadFragment");


            fragmentNavigator.add(homeRequest);
            fragmentNavigator.add(downloadRequest);

            // The download fragment is added and hidden in its own commit before home is added.
            // Both then live in nav_host_fragment, and switching tabs only toggles visibility.
            androidx.fragment.app.FragmentTransaction downloadTransaction = fragmentManager.beginTransaction();
            downloadTransaction.add(R.id.nav_host_fragment, downloadRequest.fragment, downloadRequest.tag);
            downloadTransaction.hide(downloadRequest.fragment);
            downloadTransaction.commit();
            androidx.fragment.app.FragmentTransaction homeTransaction = fragmentManager.beginTransaction();
            homeTransaction.add(R.id.nav_host_fragment, homeRequest.fragment, homeRequest.tag);
            homeTransaction.commit();

            fragmentNavigator.current = homeRequest;
        } else {
            FragmentRequest homeRequest = fragmentNavigator.find("homeFragment");
            FragmentRequest downloadRequest = fragmentNavigator.find("downloadFragment");

            // In the home case the same fragment is hidden and shown in one transaction, which
            // leaves it visible. A tag other than the two known ones matches no case, so nothing
            // is shown or selected.
            String currentFragmentTag = ((FragmentRequest) fragmentNavigator.current).tag;
            switch (currentFragmentTag) {
                case "homeFragment": {
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(((FragmentRequest) fragmentNavigator.current).fragment);
                    transaction.show(homeRequest.fragment);
                    transaction.commit();
                    bottomNavigation.setSelectedItemId(R.id.navigation_home);
                    setTitle(R.string.app_name);
                    break;
                }
                case "downloadFragment": {
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(((FragmentRequest) fragmentNavigator.current).fragment);
                    transaction.show(downloadRequest.fragment);
                    transaction.commit();
                    bottomNavigation.setSelectedItemId(R.id.navigation_download);
                    setTitle("Images");
                    break;
                }
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }


        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        firebaseApp.a();
        remoteConfigHolder = firebaseApp.d.a(na.k_2.class).c();

        na.g_2.b_2 builder = new na.g_2.b_2();
        builder.a = 43200L;

        na.g_2 configSettings = new na.g_2(builder, null);

        na.b_2 settingsConfig = remoteConfigHolder;
        na.a_2 init = new na.a_2(settingsConfig, configSettings);
        // Tasks.call runs the settings step on the holder's executor; nothing waits for it before
        // the defaults and the fetch below.
        Tasks.call(settingsConfig.c, init);

        // load the defaults from R.xml.remote_config_defaults
        na.b_2 defaultsConfig = remoteConfigHolder;
        Context configContext = defaultsConfig.a;
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                // Uses the XmlPullParser event codes: 1 ends the document, 2 opens a tag, 3 closes
                // one and 4 is text. For an entry whose key text is a and whose value text is b,
                // the text events fill key and value, and the entry end tag stores a -> b and
                // resets both.
                XmlResourceParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String currentTag = null;
                String key = null;
                String value = null;
                for (; eventType != 1; eventType = xml.next()) {
                    if (eventType == 2) {
                        currentTag = xml.getName();
                    } else if (eventType == 3) {
                        if (xml.getName().equals("entry")) {
                            // An entry missing its key or its value is logged and dropped; a
                            // repeated key overwrites the earlier value in the map.
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // currentTag is cleared on every end tag, so text after a closing tag is
                        // ignored.
                        currentTag = null;
                    } else if (eventType == 4 && currentTag != null) {
                        switch (currentTag) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error stops the loop, but entries stored before it remain in defaults and
            // are still applied below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        oa.e_2 defaultsContainer;
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            // If the map cannot be turned into JSON, defaultsContainer stays null and the apply
            // step is skipped.
            defaultsContainer = new oa.e_2(new JSONObject(defaults), oa.e_2.f, array, object);
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
            Tasks.forResult(null);
            defaultsContainer = null;
        }
        if (defaultsContainer != null) {
            defaultsConfig.f.c(defaultsContainer).onSuccessTask(f4.s_2.p);
        }


        na.b_2 fetchConfig = remoteConfigHolder;
        com.google.firebase.remoteconfig.internal.a_2 fetchHandler = fetchConfig.g;
        // The interval comes from the handler's saved settings, falling back to the handler's
        // static default when nothing was saved.
        long minimumFetchInterval = fetchHandler.g.a.getLong("minimum_fetch_interval_in_seconds",
                com.google.firebase.remoteconfig.internal.a_2.i);
        // The final listener is registered with this activity, so the Task API removes it when the
        // activity stops.
        fetchHandler.e.b()
                .continueWithTask(fetchHandler.c, new f4.t_2(fetchHandler, minimumFetchInterval))
                .onSuccessTask(f4.r_2.p)
                .onSuccessTask(fetchConfig.c, new f1.b_2(fetchConfig))
                .addOnCompleteListener(this, new ConfigFetchListener(this, 1));

        // Read right after the fetch is started, not in its completion listener. An empty value
        // leaves ConfigStore.queryHash unchanged.
        String queryHash = remoteConfigHolder.c("query_hash");

        if (!queryHash.isEmpty()) {
            ConfigStore.getInstance().queryHash = queryHash;
        }

        billingManager = BillingManager.getInstance(getApplicationContext());
        // Registered on the shared BillingManager; onDestroy clears these listeners.
        billingManager.listeners.add(new BillingManager.BillingListener() {

            @Override
            public void onDisconnected() {
                // Each disconnect triggers a reconnect through this activity's billingManager
                // reference.
                int code = MainActivity.NO_OP_CODE;
                MainActivity.this.billingManager.connect();
            }

            @Override
            public void onResult(int code) {
                int noOpCode = MainActivity.NO_OP_CODE;
            }

            @Override
            public void onPurchase(Purchase purchase) {

            }

            @Override
            public void onSkuDetails(List<SkuDetails> skuDetailsList) {

            }

            @Override
            public void onError(int code) {
                // Code 198 sets the session flag and calls onPremiumActivated on every callback,
                // while any other code clears the flag. Both outcomes are then persisted through
                // saveState.
                if (code == 198) {
                    SessionState.getInstance().ipsUpdatedFlag = true;
                    for (Callback listener : listeners) {
                        listener.onPremiumActivated();
                    }
                } else {
                    SessionState.getInstance().ipsUpdatedFlag = false;
                }
                SessionState state = SessionState.getInstance();
                state.saveState(getApplicationContext());
            }

            @Override
            public void onConnected() {
                int code = MainActivity.NO_OP_CODE;
            }

        });
        // Tasks are queued on the shared executor in this order: update task 0, activity task 1,
        // update task 1 and, only while the HCWTIVTUON preference is false, activity task 2.
        BackgroundExecutor.getInstance().executor.execute(new MainUpdateTask(this, 0));

        BackgroundExecutor.getInstance().executor.execute(new MainActivityTask(this, 1));
        if (prefs.getBoolean("isUpdateAvailable", false)) {
            // While an update is flagged, the counter drops by one per creation from a default of
            // 10, so the first flagged launch stores 9. Nothing here stops it below zero.
            int count = prefs.getInt("CountToNotifyUpdate", 10) - 1;
            prefs.edit().putInt("CountToNotifyUpdate", count).apply();
        }
        BackgroundExecutor.getInstance().executor.execute(new MainUpdateTask(this, 1));
        if (!prefs.getBoolean("HCWTIVTUON", false)) {
            BackgroundExecutor.getInstance().executor.execute(new MainActivityTask(this, 2));
        }

        // The counter is incremented and saved only when rating is enabled and savedInstanceState
        // is null, so recreations from saved state are not counted. With 6 stored, the next
        // counted launch stores 7, and because 7 > 6 it shows the sheet, as does every later
        // counted launch while ShouldShowRateApp stays true.
        boolean shouldShowRate = prefs.getBoolean("ShouldShowRateApp", true);
        int counter = prefs.getInt("ShowRateAppCounter", 0);
        counter += 1;

        if (shouldShowRate) {
            if (savedInstanceState == null) {
                prefs.edit().putInt("ShowRateAppCounter", counter).apply();
                if (counter > 6) {
                    BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.SheetDialog);
                    View view = getLayoutInflater().inflate(R.layout.dialog_rate_app, null);
                    dialog.setContentView(view);
                    Button okButton, notNowButton, cancelButton;
                    okButton = (Button) view.findViewById(R.id.dialog_rate_btn_ok);
                    notNowButton = (Button) view.findViewById(R.id.dialog_rate_btn_not_now);
                    cancelButton = (Button) view.findViewById(R.id.dialog_rate_btn_cancel);

                    // Each button gets its own listener class, and each listener receives the
                    // activity and the dialog.
                    okButton.setOnClickListener(new RateOkClickListener(this, dialog));
                    notNowButton.setOnClickListener(new DialogActionListener2(this, dialog));
                    cancelButton.setOnClickListener(new ActionClickListener(this, dialog));
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are dropped here; after this point notifyTabSelected does nothing because
        // listeners is null.
        listeners.clear();
        listeners = null;
        // The static instance is nulled and the navigator's requests and current are cleared, so
        // the next onCreate finds no instance and builds fresh fragments.
        FragmentNavigator navigator = FragmentNavigator.getInstance();
        FragmentNavigator.instance = null;
        ((ArrayList) navigator.requests).clear();
        navigator.current = null;
        BillingManager manager = billingManager;
        if (manager != null) {
            manager.listeners.clear();
            manager.listeners = null;
            // The static BillingManager instance is dropped. The client teardown below runs only
            // when the client exists and is ready, but billingClient is nulled in every case where
            // the manager existed.
            BillingManager.instance = null;
            BillingClient client = manager.billingClient;
            if (client != null && client.isReady()) {
                // end the billing connection
                com.android.billingclient.api.b_2 clientImpl = (com.android.billingclient.api.b_2) manager.billingClient;
                try {
                    clientImpl.d.l();
                    if (clientImpl.g != null) {
                        p2.j_2 connection = clientImpl.g;
                        synchronized (connection.a) {
                            connection.c = null;
                            connection.b = true;
                        }
                    }
                    if (clientImpl.g != null && clientImpl.f != null) {
                        j7.a_2.e("BillingClient", "Unbinding from service.");
                        clientImpl.e.unbindService(clientImpl.g);
                        clientImpl.g = null;
                    }
                    clientImpl.f = null;
                    ExecutorService executorService = clientImpl.q;
                    if (executorService != null) {
                        executorService.shutdownNow();
                        clientImpl.q = null;
                    }
                } catch (Exception e) {
                    String message = String.valueOf(e);
                    // 48 is the length of the fixed message prefix, so the builder is sized to the
                    // final text.
                    int length = message.length() + 48;
                    j7.a_2.f("BillingClient",
                            new StringBuilder(length).append("There was an exception while ending connection: ").append(message)
                            .toString());
                } finally {
                    // This step runs whether or not ending the connection threw.
                    clientImpl.a = 3;
                }
            }
            manager.billingClient = null;
        }
        // While OverlyService.isRunning is true, the download manager is kept alive beyond the
        // activity.
        if (DownloadManager.isInitialized() && !OverlyService.isRunning) {
            DownloadManager.getInstance().destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String type = intent.getType();

        // Only ACTION_SEND with type text/plain and a non-null EXTRA_TEXT is forwarded; other
        // intents are ignored after the super call.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    if (!listeners.isEmpty()) {
                        for (Callback callback : listeners) {
                            callback.onSharedText(sharedText);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending flag queues update task 0 again once, and clearing the flag right after means
        // later resumes skip it until something sets the flag again.
        if (SessionState.getInstance().pending) {
            BackgroundExecutor.getInstance().executor.execute(new MainUpdateTask(this, 0));
            SessionState.getInstance().pending = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Returns early until DownloadManager exists, because the clipboard is taken from it.
        if (!DownloadManager.isInitialized()) {
            return;
        }
        ClipboardManager clipboard = DownloadManager.getInstance().clipboard;

        // Only the first clip item's text is read; a clip without text leaves data null.
        ClipData clipData = clipboard.getPrimaryClip();
        String data = null;
        if (clipData != null) {
            CharSequence charSequenceData = clipData.getItemAt(0).getText();
            if (charSequenceData != null) {
                data = charSequenceData.toString();
            }
        }

        if (!listeners.isEmpty()) {
            // Callbacks receive the text only when the window gains focus and
            // MediaUtil.isInstagramLink accepts it; losing focus never dispatches.
            if (hasFocus && MediaUtil.isInstagramLink(data)) {
                for (Callback callback : listeners) {
                    callback.onClipboardText(data);
                }
            }
        }
    }

    /**
     * Compares major.minor.patch, and anything after a dash in the patch part is dropped. For
     * "1.2.3" against "1.3.0-beta", the majors are equal and 3 > 2 with 1 >= 1, so it returns
     * true. "2.0.0" against "1.5.0" gives false, because the minor test also requires the latest
     * major to be at least the current one. Each string needs at least three dot-separated parts,
     * and a non-numeric part is recorded to Crashlytics and yields false.
     */
    public final boolean isVersionNewer(String currentVersion, String latestVersion) {
        String[] cv = currentVersion.split("\\.");
        String[] lv = latestVersion.split("\\.");

        try {
            int currentMajor = Integer.parseInt(cv[0]);
            int currentMinor = Integer.parseInt(cv[1]);
            int currentPatch = Integer.parseInt(cv[2].split("-")[0]);
            int latestMajor = Integer.parseInt(lv[0]);
            int latestMinor = Integer.parseInt(lv[1]);
            int latestPatch = Integer.parseInt(lv[2].split("-")[0]);

            if (latestMajor > currentMajor) {
                return true;
            }
            if (latestMinor > currentMinor && latestMajor >= currentMajor) {
                return true;
            }
            if (latestPatch > currentPatch && latestMinor >= currentMinor && latestMajor >= currentMajor) {
                return true;
            }
        } catch (NumberFormatException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    public final void notifyTabSelected(int position) {
        if (listeners != null) {
            if (!listeners.isEmpty()) {
                for (Callback callback : listeners) {
                    callback.onTabSelected(position);
                }
            }
        }
    }

    /**
     * Tries the store app first and, if no activity handles it, a web page for the same package
     * id. Each failure is recorded to Crashlytics, and if both fail the user sees nothing.
     */
    public void openStoreListing() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            FirebaseCrashlytics.getInstance().recordException(anfe);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (ActivityNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 228 on API 23 and up, the overlay permission is checked again: if granted,
        // the switch is set checked and OverlayToggleListener fires; if not, a toast is shown.
        // Below API 23 nothing happens.
        if (requestCode == 228) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(getApplicationContext(), R.string.user_not_allow_overlay_permission_message, Toast.LENGTH_SHORT).show();
                } else {
                    overlayToggle.setChecked(true);
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer is closed first, then callbacks may consume the press,
        // then a tab other than home returns to home. Only on the home tab does the press finish
        // every activity in this task through finishAffinity.
        boolean drawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (drawerOpen) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (!listeners.isEmpty()) {
            for (Callback callback : listeners) {
                if (callback.onBackPressedHandled()) {
                    return;
                }
            }
        }

        int currentMenuId = bottomNavigation.getSelectedItemId();
        if (currentMenuId != R.id.navigation_home) {
            bottomNavigation.setSelectedItemId(R.id.navigation_home);
        } else {

            finishAffinity();
        }
    }
}
