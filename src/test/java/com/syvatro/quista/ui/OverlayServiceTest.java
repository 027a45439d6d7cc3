/*
 * Tests the background download path. It covers the home and drawer switches that start
 * OverlyService, the dialogs that keep them off, the bubble that takes a copied link on a tap and
 * downloads through DownloadManager, and the notification posted for a link copied while the
 * service is off. setUp resets the static state it relies on and grants overlay permission, so
 * each test starts alike. tearDown stops the activity, then the manager and its executor, then
 * background work and the database, and last the local servers. Services are built by hand from
 * the intent the switch started, since Robolectric only records startService calls.
 */
package com.syvatro.quista.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestRig.press;
import static support.TestRig.settle;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import app.core.DownloadManager;
import app.core.SessionState;
import app.core.SettingsManager;
import app.download.HomeFragment;
import app.prefs.PrefsHelper;
import main.FragmentNavigator;
import standin.BackendServer;
import standin.InstagramServer;
import standin.LocalRoutes;
import support.TestRig;

/** Background download: the switch, the bubble service and the copied-link notification. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity main;
    HomeFragment home;
    InstagramServer instagram;
    BackendServer backend;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A manager left over from an earlier test is destroyed before a new one is initialised
        // with this application.
        if (DownloadManager.isInitialized()) {
            DownloadManager.getInstance().destroy();
        }
        TestRig.openDatabase(app);
        DownloadManager.init(app, 1);
        // Static and singleton state outlives a single test, so the running flag and the cached
        // instances are cleared before each one.
        OverlyService.isRunning = false;
        SessionState.instance = null;
        SettingsManager.instance = null;
        FragmentNavigator.instance = null;
        ShadowSettings.setCanDrawOverlays(true);
        // HCWTIVTUON is set and the first-time flag cleared so the switch goes straight to its
        // checks. Tests that want the explanation dialog set the flag back to true afterwards.
        PrefsHelper.getPreferences(app).edit().putBoolean("HCWTIVTUON", true).putBoolean("isFirstTimeFastService", false).commit();
    }

    @After
    public void tearDown() throws Exception {
        OverlyService.isRunning = false;
        // The manager is taken before the activity goes down. Destroying it and then waiting up to
        // 5 s on its executor lets a running download end before the database closes.
        DownloadManager manager = DownloadManager.isInitialized() ? DownloadManager.getInstance() : null;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (manager != null) {
            manager.destroy();
            manager.executor.awaitTermination(5, TimeUnit.SECONDS);
        }
        TestRig.drainBackground();
        TestRig.closeDatabase();
        // Only tests that called startStandIns have servers, and both fields are set together, so
        // checking one is enough.
        if (instagram != null) {
            instagram.stop();
            backend.stop();
        }
    }

    /**
     * Starts both local servers on free ports and routes the app to them; only tests whose bubble
     * downloads a link need this.
     */
    void startStandIns() throws Exception {
        instagram = InstagramServer.start(Paths.get("stubs/data/instagram"), 0);
        backend = BackendServer.start(Paths.get("stubs/data/backend"), 0);
        LocalRoutes.install(app, instagram, backend);
    }

    /** The main screen with the home tab, freeDownloads left (stored as MainActivity reads it). */
    void openHome(int freeDownloads) throws InterruptedException {
        // The count is written under APP_UTILS_FDC before MainActivity is built, so the activity
        // finds it from the start.
        PrefsHelper.getPreferences(app).edit().putInt("APP_UTILS_FDC", freeDownloads).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        home = (HomeFragment) main.fragmentNavigator.find("homeFragment").fragment;
        settle(() -> true);
    }

    OverlyService startService() {
        // Creates the service directly, without a start intent, for tests that need the bubble but
        // not the switches.
        return Robolectric.buildService(OverlyService.class).create().get();
    }

    /**
     * Sends one MotionEvent at (x, y), with down time and event time both set to now, straight to
     * the view.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap, then the window focus the window manager gives the now focusable bubble. */
    static void tapBubble(OverlyService service) {
        touch(service.bubbleView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.bubbleView, MotionEvent.ACTION_UP, 100, 100);
        windowFocus(service, true);
    }

    /**
     * Delivers a focus change to the bubble's window through its ViewRootImpl, then runs the main
     * looper so the service acts on it before the test continues. Tests that tap twice drop focus
     * in between, so the second tap brings a fresh focus gain.
     */
    static void windowFocus(OverlyService service, boolean focused) {
        ((ShadowViewRootImpl) Shadow.extract(service.bubbleView.getViewRootImpl())).callWindowFocusChanged(focused);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets a plain-text primary clip. The bubble takes its link from it, and when the service is
     * off it alone triggers the copied-link notification.
     */
    void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void switchingOnWithFreeDownloadsLeftStartsTheServiceWithItsBubble() throws Exception {
        openHome(2);
        home.fastServiceToggle.setChecked(true);
        // The switch only calls startService; the service is then created from that recorded
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OverlyService.class.getName(), started.getComponent().getClassName());
        OverlyService service = Robolectric.buildService(OverlyService.class, started).create().get();
        // After onCreate the service is marked running, its bubble is attached to a window and it
        // has gone foreground with a notification.
        assertTrue(OverlyService.isRunning);
        assertTrue(service.bubbleView.isAttachedToWindow());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The drawer switch follows the running service asynchronously, so it is waited for; the
        // home switch is already on.
        settle(() -> main.overlayToggle.isChecked());
        assertTrue(home.fastServiceToggle.isChecked());
    }

    @Test
    public void theFirstSwitchOnOnlyExplainsTheService() throws Exception {
        PrefsHelper.getPreferences(app).edit().putBoolean("isFirstTimeFastService", true).commit();
        openHome(2);
        home.fastServiceToggle.setChecked(true);
        // While the explanation dialog shows, the switch drops back off and no service starts. The
        // second setChecked starts the service without the dialog being answered, so the
        // explanation comes only once.
        assertFalse(home.fastServiceToggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.fast_service_info_dialog_title), title.getText().toString());
        home.fastServiceToggle.setChecked(true);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutOverlayPermissionTheAppAsksAndARefusalShowsTheToast() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        openHome(2);
        home.fastServiceToggle.setChecked(true);
        assertFalse(home.fastServiceToggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        press(DialogInterface.BUTTON_POSITIVE);
        // The permission dialog's positive button asks for overlay permission through
        // startActivityForResult on MainActivity. A cancelled result then shows the refusal toast.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", ask.getAction());
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.user_not_allow_overlay_permission_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoFreeDownloadsAndNoPremiumThePointsDialogShows() throws Exception {
        openHome(0);
        home.fastServiceToggle.setChecked(true);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(home.fastServiceToggle.isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.subscribe_btn).performClick();
        // Subscribe opens PaymentActivity and dismisses the points dialog.
        assertEquals(PaymentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDrawerSwitchFollowsTheDialogsTheHomeSwitchShowsForIt() throws Exception {
        PrefsHelper.getPreferences(app).edit().putBoolean("isFirstTimeFastService", true).commit();
        openHome(0);
        // With the first-time flag set and no free downloads, the first try shows the explanation,
        // which the positive button closes with the switch off. The second try reaches the points
        // dialog; closing it turns the switch off again and starts no service.
        main.overlayToggle.setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.overlayToggle.isChecked());
        main.overlayToggle.setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_dialog).performClick();
        settle(() -> !main.overlayToggle.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withNoFreeDownloadLeftTheBubbleTakesNoLinkAndStops() throws Exception {
        startStandIns();
        openHome(1);
        home.fastServiceToggle.setChecked(true);
        OverlyService service = Robolectric.buildService(OverlyService.class, shadowOf(app).getNextStartedService()).create().get();
        settle(() -> main.overlayToggle.isChecked());
        // One free download was stored, so this first link uses it and the second tap finds none
        // left.
        copy("https://www.instagram.com/p/CImg01/");
        tapBubble(service);
        windowFocus(service, false);
        copy("https://www.instagram.com/p/CVid01/");
        tapBubble(service);
        // With nothing left, the service stops itself instead of downloading the second link.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // fdcValue is held XOR-ed with 0x7cd, as the next tests also write it. XOR-ing back gives
        // the count, here 0 after one download from a start of 1.
        assertEquals(0, SessionState.getInstance().fdcValue ^ 0x7cd);
        // The self-stop is only recorded, so onDestroy is called by hand to run the service's
        // teardown, which both switches then follow off.
        service.onDestroy();
        settle(() -> !main.overlayToggle.isChecked() && !home.fastServiceToggle.isChecked());
    }

    @Test
    public void aTapWithAnInstagramLinkCopiedDownloadsItAndTheCardFollows() throws Exception {
        startStandIns();
        // Two free downloads, stored XOR-ed with 0x7cd. One successful download leaves 1, checked
        // at the end.
        SessionState.getInstance().fdcValue = 2 ^ 0x7cd;
        OverlyService service = startService();
        copy("https://www.instagram.com/p/CImg01/");
        tapBubble(service);
        // The task card shows with its progress bar while the download runs. Its count label takes
        // the success text once the download is done.
        settle(() -> service.taskCard.taskContainer.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, service.taskCard.progressBar.getVisibility());
        String done = app.getString(R.string.download_successfully);
        settle(() -> done.contentEquals(service.taskCard.savedCountLabel.getText()));
        assertEquals(1, SessionState.getInstance().fdcValue ^ 0x7cd);
    }

    @Test
    public void aFailedBubbleDownloadPostsTheFailureNotification() throws Exception {
        startStandIns();
        SessionState.getInstance().fdcValue = 1 ^ 0x7cd;
        OverlyService service = startService();
        // This link is expected to fail, and the failure surfaces both as a notification titled
        // with the failed message and as a toast.
        copy("https://www.instagram.com/p/Nope01/");
        tapBubble(service);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String failed = app.getString(R.string.download_item_notification_failed_message);
        settle(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> failed.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapWithNoLinkOrAnotherSiteDownloadsNothing() {
        OverlyService service = startService();
        tapBubble(service);
        // The first tap comes with an empty clipboard, the second with a link from another host.
        // Neither queues a task or shows the card, and the label stays visible.
        copy("https://example.com/p/CImg01/");
        windowFocus(service, false);
        tapBubble(service);
        DownloadManager manager = DownloadManager.getInstance();
        assertTrue(manager.getQueuedTasks().isEmpty());
        assertNull(manager.currentTask);
        assertEquals(View.GONE, service.taskCard.taskContainer.getVisibility());
        assertEquals(View.VISIBLE, service.labelView.getVisibility());
    }

    @Test
    public void droppingTheBubbleOnTheCancelTargetStopsTheServiceAndTheSwitchFollows() throws Exception {
        openHome(2);
        home.fastServiceToggle.setChecked(true);
        ServiceController<OverlyService> controller = Robolectric.buildService(OverlyService.class, shadowOf(app).getNextStartedService()).create();
        OverlyService service = controller.get();
        settle(() -> main.overlayToggle.isChecked());
        touch(service.bubbleView, MotionEvent.ACTION_DOWN, 100, 100);
        // Moving by cancelParams.x and cancelParams.y from the down point places the drop on the
        // cancel target.
        touch(service.bubbleView, MotionEvent.ACTION_MOVE, 100 + service.cancelParams.x, 100 + service.cancelParams.y);
        touch(service.bubbleView, MotionEvent.ACTION_UP, 100 + service.cancelParams.x, 100 + service.cancelParams.y);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the controller runs onDestroy, which clears isRunning and detaches the bubble
        // from its window.
        controller.destroy();
        assertFalse(OverlyService.isRunning);
        assertFalse(service.bubbleView.isAttachedToWindow());
        settle(() -> !main.overlayToggle.isChecked() && !home.fastServiceToggle.isChecked());
    }

    @Test
    public void aLinkCopiedWithTheServiceOffPostsANotificationThatOpensTheApp() {
        copy("https://www.instagram.com/p/CImg01/");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no service running, copying a link posts exactly one notification. Its content
        // intent opens MainActivity with ACTION_SEND and the link as EXTRA_TEXT.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, open.getAction());
        assertEquals("https://www.instagram.com/p/CImg01/", open.getStringExtra(Intent.EXTRA_TEXT));
    }
}
