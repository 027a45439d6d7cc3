/*
 * Exercises MainActivity and the screens around it under Robolectric: splash routing, tab and
 * drawer navigation, back handling, the rate sheet, and the effects of the backend's config and
 * registration answers. Preferences written with commit set the start-up state. build creates a
 * screen and records it so destroyScreens can end it, and main passes the start-up checks and
 * relaunches MainActivity fresh. Tests needing the backend start a local BackendServer on a fresh
 * data folder and point the app's client at it with LocalRoutes. They wait with settle for the
 * app's response, then stop the server before asserting.
 */
package com.syvatro.quista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestRig.settle;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.syvatro.quista.ui.GeneralInfoActivity;
import com.syvatro.quista.ui.SettingsActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.CharShifter;
import app.core.SessionState;
import app.core.SettingsManager;
import app.model.FragmentRequest;
import app.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import main.FragmentNavigator;
import standin.BackendServer;
import standin.LocalRoutes;
import support.TestRig;

/** The app shell's jobs: start, tabs, drawer, back, rate sheet, update notice, stopped/unregistered screens. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    Application app;
    /**
     * The same preferences file the app reads through PrefsHelper, so tests set and check its
     * start-up state directly.
     */
    SharedPreferences prefs;
    /** Screens this test built; destroyed after it, as the system would. */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsHelper.getPreferences(app);
        // Singletons cleared so each test's activities build their own navigator and settings
        // instead of keeping an earlier test's.
        FragmentNavigator.instance = null;
        SettingsManager.instance = null;
    }

    @After
    public void tearDown() {
        // Safe to call after a test already ran destroyScreens; the list is then empty.
        destroyScreens();
        TestRig.closeDatabase();
    }

    void destroyScreens() {
        for (ActivityController<?> screen : screens) {
            // Moves each screen through pause, stop and destroy in that order, as the system does
            // when one ends.
            screen.pause().stop().destroy();
        }
        // Cleared so a later call from main or tearDown does not destroy a screen twice.
        screens.clear();
    }

    <T extends android.app.Activity> T build(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the screen is showing when returned. The
        // controller is kept so the screen can be destroyed later.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The state the registration and kill-switch checks leave for a registered, allowed install. */
    void passChecks() {
        // commit writes synchronously, so the next screen built reads these values.
        prefs.edit().putBoolean("HCWTIVTUON", true).putBoolean("isAppUpdated", true).putBoolean("isAppStopped", false).commit();
    }

    Intent splashLeadsTo() {
        build(SplashActivity.class, null);
        // Advancing the clock 1100 ms lets the splash screen's delayed hand-off run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Takes the oldest recorded start not yet read, or null if there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    MainActivity main() {
        passChecks();
        // Ending the previous screens first makes each call exactly one launch, which the
        // rate-sheet counting relies on.
        destroyScreens(); // a new launch: the previous one has ended
        MainActivity activity = build(MainActivity.class, null);
        // Runs work the launch posted, such as showing dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void splashLeadsToMainOrToTheInfoScreenInEachMode() {
        passChecks();
        assertEquals(MainActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
        // With isAppStopped set, the splash leads to GeneralInfoActivity in mode 1.
        prefs.edit().putBoolean("isAppStopped", true).commit();
        Intent stopped = splashLeadsTo();
        assertEquals(GeneralInfoActivity.class.getName(), stopped.getComponent().getClassName());
        assertEquals(1, stopped.getIntExtra(GeneralInfoActivity.LAUNCH_AS, 0));
        // isAppStopped stays true, yet clearing isAppUpdated switches the mode to 2, so that check
        // takes precedence.
        prefs.edit().putBoolean("isAppUpdated", false).commit();
        assertEquals(2, splashLeadsTo().getIntExtra(GeneralInfoActivity.LAUNCH_AS, 0));
    }

    @Test
    public void bottomNavigationSwitchesFragmentsAndTitle() {
        MainActivity activity = main();
        FragmentNavigator navigator = activity.fragmentNavigator;
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_download);
        shadowOf(Looper.getMainLooper()).idle();
        // The downloads tab is titled Images.
        assertEquals("Images", activity.getTitle().toString());
        assertEquals("downloadFragment", ((FragmentRequest) navigator.current).tag);
        // Tabs are hidden and shown rather than replaced, so the home fragment still exists.
        assertTrue(navigator.find("homeFragment").fragment.isHidden());
        assertFalse(navigator.find("downloadFragment").fragment.isHidden());
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertTrue(navigator.find("downloadFragment").fragment.isHidden());
    }

    @Test
    public void drawerOpensSettingsAndPremium() {
        MainActivity activity = main();
        NavigationView drawer = activity.findViewById(R.id.nav_drawer_view);
        // Menu actions run directly, so no drawer animation is needed.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_premium, 0);
        assertEquals(PaymentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenReturnsHomeThenLeaves() {
        MainActivity activity = main();
        // Opened without animation, so the first back finds the drawer fully open.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_download);
        activity.onBackPressed();
        // 40 steps of 20 ms give the closing slide 800 ms of clock, and computeScroll advances it
        // at each step.
        for (int frame = 0; frame < 40; frame++) { // the drawer slides shut as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawerLayout.computeScroll();
        }
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer; the selected tab is unchanged.
        assertEquals(R.id.navigation_download, activity.bottomNavigation.getSelectedItemId());
        activity.onBackPressed();
        // The second back returns home instead of leaving; only the third finishes the activity.
        assertEquals(R.id.navigation_home, activity.bottomNavigation.getSelectedItemId());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateSheetShowsOnSeventhLaunchAndItsButtonsAct() {
        // Each main launch counts once. Starting from 5, this launch makes 6 and shows no sheet,
        // and the next one, made by rateSheet, is the seventh and shows it.
        prefs.edit().putInt("ShowRateAppCounter", 5).commit();
        main();
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        BottomSheetDialog sheet = (BottomSheetDialog) rateSheet();
        sheet.findViewById(R.id.dialog_rate_btn_not_now).performClick();
        assertFalse(sheet.isShowing());
        // Not now resets the counter to 0, so the test sets it back to 6 to make the next launch
        // show the sheet again.
        assertEquals(0, prefs.getInt("ShowRateAppCounter", -1));
        prefs.edit().putInt("ShowRateAppCounter", 6).commit();
        rateSheet().findViewById(R.id.dialog_rate_btn_ok).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // OK opens a view intent and turns the sheet off; the flag is then set back to true so
        // cancel can be checked the same way.
        assertFalse(prefs.getBoolean("ShouldShowRateApp", true));
        prefs.edit().putBoolean("ShouldShowRateApp", true).putInt("ShowRateAppCounter", 6).commit();
        rateSheet().findViewById(R.id.dialog_rate_btn_cancel).performClick();
        assertFalse(prefs.getBoolean("ShouldShowRateApp", true));
    }

    /** A launch that is the 7th counted one: the sheet is showing. */
    android.app.Dialog rateSheet() {
        main();
        // main has destroyed earlier screens, so the latest dialog belongs to this launch.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        return sheet;
    }

    @Test
    public void stoppedVersionCountsDownAndCloses() throws Exception {
        // With the running build among stoppedVersions, the config fetch sets isAppStopped and
        // starts the info screen in mode 1.
        BackendServer backend = backend(config("{\"versionName\": \"1.3.0\", \"versionCode\": 30, \"stoppedVersions\": [\"1.2.3\"], \"minAllowedVersionCode\": 10}"));
        main();
        Intent[] started = new Intent[1];
        // An array holds the intent because the lambda can capture only effectively final locals.
        settle(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        backend.stop();
        assertTrue(prefs.getBoolean("isAppStopped", false));
        assertEquals(1, started[0].getIntExtra(GeneralInfoActivity.LAUNCH_AS, 0));
        GeneralInfoActivity activity = build(GeneralInfoActivity.class, started[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The info screen counts down from 10 once per second, and eleven seconds bring it to 0
        // and close the screen.
        assertEquals("10", activity.stopCounterTv.getText().toString());
        assertEquals(View.VISIBLE, activity.stopCounterTv.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("0", activity.stopCounterTv.getText().toString());
        assertTrue(activity.isFinishing());
    }

    /** The backend stand-in on the given data folder, with the app's client pointed at it. */
    BackendServer backend(Path data) throws Exception {
        // Port 0 lets the system choose a free port, which port() reports and LocalRoutes hands to
        // the app.
        BackendServer backend = BackendServer.start(data, 0);
        LocalRoutes.install(app, 0, backend.port());
        return backend;
    }

    /** A backend data folder whose config is the given JSON. */
    static Path config(String json) throws Exception {
        // A new temporary folder per call, so configs of different tests never mix.
        Path data = Files.createTempDirectory("backend");
        Files.write(data.resolve("config.json"), json.getBytes());
        return data;
    }

    @Test
    public void newerVersionInConfigShowsTheUpdateDialog() throws Exception {
        // No version is stopped here, so this config leads to the update dialog and sets
        // isUpdateAvailable rather than opening the info screen.
        BackendServer backend = backend(config("{\"versionName\": \"1.3.0\", \"versionCode\": 21, \"stoppedVersions\": [], \"minAllowedVersionCode\": 10}"));
        main();
        settle(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        backend.stop();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.update_available_dialog_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(prefs.getBoolean("isUpdateAvailable", false));
    }

    @Test
    public void refusedRegistrationEndsOnTheNotRegisteredScreen() throws Exception {
        // Gives the installed package a single signature of the test's choosing, which the backend
        // on the stubs data refuses to register.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
        BackendServer backend = backend(Paths.get("stubs/data/backend"));
        MainActivity activity = build(MainActivity.class, null);
        // A refused registration finishes MainActivity, clears isAppUpdated and starts the info
        // screen in mode 2.
        settle(activity::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(2, next.getIntExtra(GeneralInfoActivity.LAUNCH_AS, 0));
        assertFalse(prefs.getBoolean("isAppUpdated", true));
        GeneralInfoActivity info = build(GeneralInfoActivity.class, next);
        // its registration re-check is refused as well
        TestRig.drainBackground();
        shadowOf(Looper.getMainLooper()).idle();
        // At least two POSTs are expected: MainActivity's registration and the info screen's own
        // re-check.
        assertTrue(backend.requests.stream().filter(r -> r.startsWith("POST")).count() >= 2);
        backend.stop();
        // Unlike mode 1, the info screen stays open and shows no counter.
        assertFalse(info.isFinishing());
        assertEquals(View.GONE, info.stopCounterTv.getVisibility());
    }

    @Test
    public void refusedLicenceCheckTurnsPremiumOff() throws Exception {
        // With APP_UTILS_HPC and APP_UTILS_IPS both true, the launch sends a check to the backend,
        // and settle waits for that check's refusal.
        prefs.edit().putBoolean("APP_UTILS_HPC", true).putBoolean("APP_UTILS_IPS", true)
                .putString("APP_UTILS_PC", CharShifter.shiftChars("PROMO1", 0)).putString("APP_UTILS_UE", CharShifter.shiftChars("a@b.c", 0)).commit();
        BackendServer backend = backend(Paths.get("stubs/data/backend"));
        main();
        settle(() -> !prefs.getBoolean("APP_UTILS_IPS", true));
        backend.stop();
        assertFalse(SessionState.getInstance().ipsFlag);
        assertFalse(prefs.getBoolean("APP_UTILS_IPS", true));
        // The refusal clears APP_UTILS_IPS and the session's ipsFlag but leaves APP_UTILS_HPC set.
        assertTrue(prefs.getBoolean("APP_UTILS_HPC", false));
    }
}
