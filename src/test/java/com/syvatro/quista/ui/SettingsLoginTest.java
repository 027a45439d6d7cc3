/*
 * Robolectric tests that drive SettingsActivity, LogInToInstaActivity and MainActivity, then check
 * what the screens left in two preference stores, in CookieManager and in the app's static
 * singletons. setUp clears those singletons, caches and cookies and opens a fresh database before
 * any screen exists. tearDown restores the night mode, destroys the main screen if one was opened,
 * waits for background work and only then closes the database. Each test builds its screens with
 * the small helpers below: openMain, openSettings, choose to pick and confirm a dialog item, and
 * loggedIn to plant session cookies. The login test also starts two local HTTP servers that
 * LocalRoutes points the app at.
 */
package com.syvatro.quista.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestRig.press;
import static support.TestRig.settle;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.navigation.NavigationView;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;

import java.lang.ref.WeakReference;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.core.CharShifter;
import app.core.DownloadManager;
import app.core.InstagramHttp;
import app.core.SessionState;
import app.core.SettingsManager;
import app.prefs.PrefsHelper;
import app.profile.ProfileHeaderTask;
import main.FragmentNavigator;
import standin.BackendServer;
import standin.InstagramServer;
import standin.LocalRoutes;
import support.TestRig;

/** Settings and the Instagram session: choices, switches, log in and log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLoginTest {
    Application app;
    SharedPreferences settings;
    SharedPreferences prefs;
    /**
     * Set only by openMain; tearDown uses it to take the main screen through pause, stop and
     * destroy. The log-out test also pauses and resumes it by hand.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test in the same JVM, so these are cleared to keep one test's
        // settings, session or navigation from showing up in the next.
        SettingsManager.instance = null;
        SessionState.instance = null;
        FragmentNavigator.instance = null;
        InstagramHttp.cachedCookies = null;
        InstagramHttp.cachedUserId = null;
        // Cookies also outlive a test in CookieManager; the tests expect no session cookie unless
        // loggedIn plants one.
        CookieManager.getInstance().removeAllCookies(null);
        TestRig.openDatabase(app);
        // Two stores are read: settings holds the choices made on the settings screen
        // (STORY_SHARED_POST_OPTION, APP_THEME, APP_LANGUAGE and the two switches), and prefs
        // holds the session (cookiesStore, userInfo) and HCWTIVTUON.
        settings = SettingsManager.getInstance(app).sharedPreferences;
        prefs = PrefsHelper.getPreferences(app);
    }

    @After
    public void tearDown() throws Exception {
        // setDefaultNightMode is static, so the theme test's MODE_NIGHT_YES would otherwise carry
        // into every later test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Null when the test never called openMain; screens from openSettings are not tracked and
        // are not destroyed here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Draining comes before closing so queued background work finishes while the database is
        // still open.
        TestRig.drainBackground();
        TestRig.closeDatabase();
    }

    /** The main screen of a registered install. */
    MainActivity openMain() {
        // Committed before the build because setup() runs onCreate through onResume at once, and
        // the screen reads the flag during those calls.
        prefs.edit().putBoolean("HCWTIVTUON", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Opens the row's single-choice dialog, picks item which and confirms. */
    static void choose(SettingsActivity activity, int row, int which) {
        // The row click opens an AlertDialog whose list is read back from the latest dialog. For
        // example, choose(activity, R.id.settings_theme_row, 2) clicks item 2, and the positive
        // button then stores "dark".
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The position is also passed as the id. The view argument is null because no list row is
        // inflated here.
        list.performItemClick(null, which, which);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    void loggedIn() {
        // setCookie takes one name=value pair per call, so the two session cookies need two calls.
        // The login test later reads ds_user_id 1001 back as the stored user.
        CookieManager.getInstance().setCookie(LogInToInstaActivity.COOKIE_URL, "sessionid=s1");
        CookieManager.getInstance().setCookie(LogInToInstaActivity.COOKIE_URL, "ds_user_id=1001");
    }

    @Test
    public void storyOptionIsStoredAndTheThemeIsStoredAndApplied() {
        SettingsActivity activity = openSettings();
        choose(activity, R.id.settings_story_post_row, 2);
        // Index 2 is stored as the int itself. The -1 default makes a missing key fail, and the
        // summary must show entry 2 of the same string array.
        assertEquals(2, settings.getInt("STORY_SHARED_POST_OPTION", -1));
        assertEquals(activity.getResources().getStringArray(R.array.settings_story_post_entries)[2], activity.storyPostSummary.getText().toString());
        // Activities that earlier tests left alive would be recreated by the night-mode change too.
        Collection<WeakReference<AppCompatDelegate>> delegates = ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates");
        // The loop runs over a copy because removing from the live collection while iterating it
        // could throw ConcurrentModificationException. Only this activity's delegate is kept.
        for (WeakReference<AppCompatDelegate> delegate : new ArrayList<>(delegates)) {
            if (delegate.get() != activity.getDelegate()) {
                delegates.remove(delegate);
            }
        }
        // Theme item 2 is stored as the string "dark" and applied at once as MODE_NIGHT_YES.
        choose(activity, R.id.settings_theme_row, 2);
        assertEquals("dark", settings.getString("APP_THEME", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aNewLanguageIsStoredAndTheScreenRestartsInIt() {
        SettingsActivity activity = openSettings();
        // The listener ends the process after restarting the screen; here that exit is refused.
        System.setSecurityManager(new SecurityManager() {
            // The inherited check would apply the access policy to every permission, including the
            // setSecurityManager(null) in the finally block. With this no-op, only the exit below
            // is refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing turns System.exit into a SecurityException that unwinds out of choose,
                // so the test keeps running. Any other throw from choose still fails the test.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            choose(activity, R.id.settings_language_row, 1);
        } catch (SecurityException expected) {
            // the process exit
        } finally {
            System.setSecurityManager(null);
        }
        // Language item 1 is stored as "fr". The old screen finishes, and the next activity it
        // started is rebuilt from that same intent to check that the new screen comes up in
        // French.
        assertEquals("fr", settings.getString("APP_LANGUAGE", null));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Français", restarted.languageSummary.getText().toString());
        // The main screen then shows the French strings.
        MainActivity main = openMain();
        assertEquals("Accueil", main.bottomNavigation.getMenu().findItem(R.id.navigation_home).getTitle().toString());
        NavigationView drawer = main.findViewById(R.id.nav_drawer_view);
        assertEquals("Paramètres", drawer.getMenu().findItem(R.id.nav_settings).getTitle().toString());
    }

    @Test
    public void quickDownloadAndAutoResumeAreStoredAndReadBack() {
        SettingsActivity activity = openSettings();
        activity.quickDownloadSwitch.performClick();
        activity.autoResumeSwitch.performClick();
        // Each switch is clicked once. Quick download therefore goes from on to off and auto
        // resume from off to on. The opposite defaults make a missing key fail the assertion.
        assertFalse(settings.getBoolean("QUICK_DOWNLOAD_OPTION", true));
        assertTrue(settings.getBoolean("AUTO_RESUME_DOWNLOAD_OPTION", false));
        // A fresh settings screen reads the stored value back into its switch.
        assertTrue(openSettings().autoResumeSwitch.isChecked());
        // With quick download off, a copied link posts no notification.
        if (DownloadManager.isInitialized()) {
            DownloadManager.getInstance().destroy();
        }
        DownloadManager.init(app, 1);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/p/CImg01/"));
        // The link is a post URL. With quick download off, the notification count stays at zero.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void logOutFromSettingsClearsTheSessionAndTheDrawerHeader() throws Exception {
        loggedIn();
        // Raw placeholder values, stored only to prove that log out removes both keys.
        prefs.edit().putString("cookiesStore", "x").putString("userInfo", "y").commit();
        InstagramHttp.cachedCookies = "sessionid=s1; ds_user_id=1001";
        MainActivity main = openMain();
        NavigationView drawer = main.findViewById(R.id.nav_drawer_view);
        // The header task runs on the test thread, so the drawer has its single header before the
        // assertion.
        new ProfileHeaderTask(main, null, "alice").run();
        assertEquals(1, drawer.getHeaderCount());
        // The main screen is paused while settings is used and resumed afterwards, so the header
        // removal checked at the end happens after log out.
        controller.pause();
        SettingsActivity activity = openSettings();
        activity.logoutRow.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Log out must clear both stored keys, the cached cookie string, the CookieManager cookies
        // and the settings row.
        assertNull(prefs.getString("cookiesStore", null));
        assertNull(prefs.getString("userInfo", null));
        assertNull(InstagramHttp.cachedCookies);
        assertNull(CookieManager.getInstance().getCookie(LogInToInstaActivity.COOKIE_URL));
        assertEquals(View.GONE, activity.logoutRow.getVisibility());
        controller.resume();
        // The header goes away only after the resume, by work that posts back to the main looper,
        // so the test waits instead of asserting at once.
        settle(() -> drawer.getHeaderCount() == 0);
    }

    @Test
    public void logInStoresTheSessionThenTheDrawerShowsTheUserUntilLogOut() throws Exception {
        // Port 0 lets each server take any free port. LocalRoutes.install then sends the app's
        // requests to these servers.
        InstagramServer instagram = InstagramServer.start(Paths.get("stubs/data/instagram"), 0);
        BackendServer backend = BackendServer.start(Paths.get("stubs/data/backend"), 0);
        try {
            LocalRoutes.install(app, instagram, backend);
            LogInToInstaActivity login = Robolectric.buildActivity(LogInToInstaActivity.class).setup().get();
            assertEquals(LogInToInstaActivity.LOGIN_URL, shadowOf(login.webView).getLastLoadedUrl());
            loggedIn();
            // The page load is not run; the client's onPageFinished is called directly, after the
            // cookies a finished login would leave are planted.
            shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, LogInToInstaActivity.LOGIN_URL);
            assertTrue(login.isFinishing());
            // shiftChars with 1 applied to the stored value must give back the ds_user_id and the
            // cookie string. The values are kept shifted in prefs, not as read from CookieManager.
            assertEquals("1001", CharShifter.shiftChars(prefs.getString("userInfo", null), 1));
            assertTrue(CharShifter.shiftChars(prefs.getString("cookiesStore", null), 1).contains("sessionid=s1"));
            assertEquals("1001", InstagramHttp.cachedUserId);

            MainActivity main = openMain();
            NavigationView drawer = main.findViewById(R.id.nav_drawer_view);
            // The drawer header is filled by background work, so the test waits up to the settle
            // deadline.
            settle(() -> drawer.getHeaderCount() > 0);
            View header = drawer.getHeaderView(0);
            assertEquals("alice", ((TextView) header.findViewById(R.id.nav_header_username)).getText().toString());
            // Glide draws the picture that only the stand-in serves (an earlier test may have left it in Glide's cache).
            ImageView picture = header.findViewById(R.id.nav_header_profile_image);
            settle(() -> picture.getDrawable() instanceof BitmapDrawable);
            header.findViewById(R.id.nav_header_logout_btn).performClick();
            press(DialogInterface.BUTTON_POSITIVE);
            // The header count is checked without settle: log out from the header takes effect
            // once the confirm click and the idle in press have run.
            assertEquals(0, drawer.getHeaderCount());
            assertNull(prefs.getString("cookiesStore", null));
            assertNull(CookieManager.getInstance().getCookie(LogInToInstaActivity.COOKIE_URL));
        } finally {
            // The servers are stopped in finally so that a failed assertion does not leave their
            // ports open for later tests.
            instagram.stop();
            backend.stop();
        }
    }

    @Test
    public void aLoginPageThatSetsNoSessionCookieStoresNothing() {
        LogInToInstaActivity login = Robolectric.buildActivity(LogInToInstaActivity.class).setup().get();
        // Only csrftoken is set, with no sessionid, so the finished page must not count as a
        // login.
        CookieManager.getInstance().setCookie(LogInToInstaActivity.COOKIE_URL, "csrftoken=t1");
        shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, LogInToInstaActivity.LOGIN_URL);
        // The screen stays open, nothing is stored or cached, and the session is not left pending.
        assertFalse(login.isFinishing());
        assertNull(prefs.getString("cookiesStore", null));
        assertNull(InstagramHttp.cachedCookies);
        assertFalse(SessionState.getInstance().pending);
    }
}
