/*
 * Launches MainActivity under Robolectric with local InstagramServer and BackendServer instances,
 * then drives the Home fragment as a user would. That covers pasting, sharing and copying links,
 * the queue, suggestion and download menus, the resume dialog and frequent users. Results are read
 * from toasts, the Home views, the Downloads tab's adapter count and the DownloadManager queue.
 * DownloadManager, SettingsManager and FragmentNavigator keep static instances, so setUp clears
 * them and tearDown waits for the manager's executor before the database closes.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestRig.offMain;
import static support.TestRig.press;
import static support.TestRig.settle;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;
import com.syvatro.quista.database.AppDatabase;
import com.syvatro.quista.ui.LogInToInstaActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.DownloadManager;
import app.core.SettingsManager;
import app.downloads.DownloadFragment;
import app.model.DownloadEntry;
import app.model.User;
import app.model.DownloadTask;
import app.prefs.PrefsHelper;
import main.FragmentNavigator;
import standin.BackendServer;
import standin.InstagramServer;
import standin.LocalRoutes;
import support.GalleryProvider;
import support.TestRig;

/** The Home tab's jobs, through HomeFragment inside MainActivity, against the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    static final String IMAGE_POST = "https://www.instagram.com/p/CImg01/";
    static final String VIDEO_POST = "https://www.instagram.com/p/CVid01/";

    Application app;
    InstagramServer instagram;
    BackendServer backend;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    HomeFragment home;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Cleared before launch so no registry from the previous test survives into this activity.
        FragmentNavigator.instance = null;
        TestRig.openDatabase(app);
        SettingsManager.instance = null;
        if (DownloadManager.instance != null) DownloadManager.instance.destroy();
        // Written with commit so the flags are on disk before the activity reads preferences.
        PrefsHelper.getPreferences(app).edit().putBoolean("HCWTIVTUON", true).putBoolean("isAppUpdated", true)
                .putBoolean("isAppStopped", false).commit();
        instagram = InstagramServer.start(Paths.get("stubs/data/instagram"), 0);
        backend = BackendServer.start(Paths.get("stubs/data/backend"), 0);
        LocalRoutes.install(app, instagram, backend);
        GalleryProvider.install();
    }

    @After
    public void tearDown() throws Exception {
        // The manager's threads outlive the activity: let them end before the next test's database.
        instagram.chunkDelayMillis = 0;
        if (controller != null) {
            DownloadManager manager = home.downloadManager;
            // Emptying the queue first means destroying the activity leaves no further task to
            // start.
            manager.queue.clear();
            controller.pause().stop().destroy();
            // Waits for the manager's running job to end before the database is closed.
            manager.executor.awaitTermination(5, TimeUnit.SECONDS);
            TestRig.drainBackground();
        }
        instagram.stop();
        backend.stop();
        TestRig.closeDatabase();
    }

    void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the Home fragment exists
        // and its views are laid out.
        controller = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup();
        activity = controller.get();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("homeFragment");
    }

    boolean toastIs(int text) {
        return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    int savedPosts() {
        DownloadFragment downloads = (DownloadFragment) activity.getSupportFragmentManager().findFragmentByTag("downloadFragment");
        // The Downloads tab's adapter count is what the user sees as saved posts.
        return downloads.adapter.getItemCount();
    }

    void paste(String link) {
        home.linkInput.setText(link);
        // Clicks the real download button, so the input goes through the same checks as a user's
        // tap.
        activity.findViewById(R.id.home_download_btn).performClick();
    }

    AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /**
     * Walks the view tree depth-first, collecting every view of the given type; used to reach
     * buttons and rows inside dialog windows.
     */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) into.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, into);
        }
        return into;
    }

    @Test
    public void pastedLinkDownloadsWithProgressToastAndListEntry() throws Exception {
        open(new Intent());
        paste(IMAGE_POST);
        settle(() -> toastIs(R.string.download_successfully));
        // After success, the header shows the post's owner and caption, and the task container is
        // hidden again.
        assertEquals("alice", home.homeViews.usernameView.getText().toString());
        assertEquals("Blue sea #sea #blue", home.homeViews.titleView.getText().toString());
        assertEquals(View.GONE, home.homeViews.taskContainer.getVisibility());
        settle(() -> savedPosts() == 1);
    }

    @Test
    public void sharedAndCopiedLinksStartTheSameDownload() throws Exception {
        // The shared text has words around the link, and the link is still found and downloaded.
        open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look " + IMAGE_POST));
        settle(() -> savedPosts() == 1);

        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("link", VIDEO_POST));
        // Regaining window focus makes the activity read the clipboard, which fills the input and
        // starts the second download.
        activity.onWindowFocusChanged(true);
        settle(() -> savedPosts() == 2);
        assertEquals(VIDEO_POST, home.linkInput.getText().toString());
    }

    @Test
    public void queueCountShowsWaitingTasksAndARemovedOneLeavesTheQueue() throws Exception {
        open(new Intent());
        DownloadManager manager = home.downloadManager;
        // At 1500 ms per chunk, the video keeps the current slot busy long enough for the next two
        // pastes to wait in the queue.
        instagram.chunkDelayMillis = 1500; // the video's five chunks keep the first task busy
        paste(VIDEO_POST);
        settle(() -> manager.currentTask != null);
        paste(IMAGE_POST);
        paste("https://www.instagram.com/p/CCar01/");
        settle(() -> "2".equals(home.queueCountText.getText().toString()));
        assertEquals(View.VISIBLE, home.queueCountText.getVisibility());

        home.queueCountText.performClick();
        Dialog dialog = latestDialog();
        // The queue dialog shows one remove button per waiting task; removing the first drops
        // CImg01 and leaves the carousel.
        List<ImageButton> removeButtons = find(dialog.getWindow().getDecorView(), ImageButton.class, new ArrayList<>());
        assertEquals(2, removeButtons.size());
        removeButtons.get(0).performClick();
        settle(() -> "1".equals(home.queueCountText.getText().toString()));
        assertEquals(1, manager.getQueuedTasks().size());
        assertEquals("https://www.instagram.com/p/CCar01/", manager.getQueuedTasks().get(0).url);
    }

    @Test
    public void suggestionsBadgeAppearsAndATappedSuggestionIsDownloaded() throws Exception {
        open(new Intent());
        paste(IMAGE_POST);
        settle(() -> home.badgeText.getVisibility() == View.VISIBLE && savedPosts() == 1);
        // The badge text equals the number of suggestions the manager built after the download.
        int count = home.downloadManager.suggestions.size();
        assertEquals(String.valueOf(count), home.badgeText.getText().toString());

        home.badgeText.performClick();
        AlertDialog dialog = latestDialog();
        List<TextView> rows = find(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>());
        TextView profile = null;
        for (TextView row : rows) {
            // The profile suggestion is the clickable row mentioning alice; tapping it closes the
            // dialog and saves a second post.
            if (row.getText().toString().contains("alice") && row.hasOnClickListeners()) profile = row;
        }
        profile.performClick();
        settle(() -> !dialog.isShowing() && savedPosts() == 2);
    }

    @Test
    public void menuPausesResumesAndCancelsTheCurrentDownload() throws Exception {
        open(new Intent());
        DownloadManager manager = home.downloadManager;
        DownloadTask task = manager.createTask(IMAGE_POST, home);
        // Set directly rather than enqueued, so the menu acts on a task that has not started.
        manager.currentTask = task;

        home.showDownloadMenu(home.homeViews.moreOptionsButton).getMenu().performIdentifierAction(R.id.action_pause_resume_download, 0);
        settle(HomeTabTest::dialogShowing);
        // Confirming the pause dialog sets paused and puts the task in state 5.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(manager.paused);
        assertEquals(5, task.state);

        PopupMenu menu = home.showDownloadMenu(home.homeViews.moreOptionsButton);
        // While paused, the same menu item is titled resume, and choosing it runs the task through
        // to the success toast without a confirmation.
        assertEquals(app.getString(R.string.action_resume_download), menu.getMenu().findItem(R.id.action_pause_resume_download).getTitle());
        menu.getMenu().performIdentifierAction(R.id.action_pause_resume_download, 0);
        settle(() -> toastIs(R.string.download_successfully));
        assertFalse(manager.paused);

        DownloadTask other = manager.createTask(VIDEO_POST, home);
        manager.currentTask = other;
        home.showDownloadMenu(home.homeViews.moreOptionsButton).getMenu().performIdentifierAction(R.id.action_cancel_download, 0);
        // The main looper is idled so the cancel confirmation is up before its positive button is
        // pressed; cancelling leaves state 4.
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(4, other.state);
    }

    void insertUnfinished(String url) {
        // Stores an unfinished-task row for url before launch, which is what makes the activity
        // offer to resume.
        offMain(() -> { AppDatabase.getDatabase(app).unfinishedTaskDao().insert(new DownloadEntry(url, 1, 1, false)); return null; });
    }

    @Test
    public void resumeDialogOnStartRequeuesUnfinishedTasks() throws Exception {
        insertUnfinished(IMAGE_POST);
        open(new Intent());
        settle(HomeTabTest::dialogShowing);
        // Positive requeues the stored task and downloads it.
        press(DialogInterface.BUTTON_POSITIVE);
        settle(() -> toastIs(R.string.download_successfully) && savedPosts() == 1);
    }

    @Test
    public void resumeDialogDiscardClearsUnfinishedTasks() throws Exception {
        insertUnfinished(IMAGE_POST);
        open(new Intent());
        settle(HomeTabTest::dialogShowing);
        // Negative empties the unfinished-task table and queues nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        settle(() -> offMain(() -> AppDatabase.getDatabase(app).unfinishedTaskDao().getAll()).isEmpty());
        assertTrue(home.downloadManager.getQueuedTasks().isEmpty());
    }

    @Test
    public void autoResumeRequeuesWithoutAsking() throws Exception {
        // With AUTO_RESUME_DOWNLOAD_OPTION set, the stored task downloads on launch and no dialog
        // appears.
        SettingsManager.getInstance(app).sharedPreferences.edit().putBoolean("AUTO_RESUME_DOWNLOAD_OPTION", true).commit();
        insertUnfinished(IMAGE_POST);
        open(new Intent());
        settle(() -> toastIs(R.string.download_successfully));
        assertFalse(dialogShowing());
    }

    @Test
    public void frequentUsersCardShowsRegularsAndATapDownloadsTheProfile() throws Exception {
        offMain(() -> {
            AppDatabase.getDatabase(app).userDao().insert(new User("Alice", "alice", "https://www.instagram.com/media/alice_hd.jpg", "1001", 8, 1L));
            AppDatabase.getDatabase(app).userDao().insert(new User("Bob", "bob", "https://www.instagram.com/media/bob_hd.jpg", "1002", 5, 1L));
            return null;
        });
        open(new Intent());
        // Of the two stored users, only alice, with count 8, gets a row in the card.
        settle(() -> home.frequentUsersCardView.getVisibility() == View.VISIBLE && home.frequentUsersContainer.getChildCount() == 1);
        View alice = home.frequentUsersContainer.getChildAt(0);
        assertEquals("alice", ((TextView) alice.findViewById(R.id.frequent_user_username)).getText().toString());

        // Tapping the row downloads that user's profile and saves one post.
        alice.performClick();
        settle(() -> toastIs(R.string.download_successfully) && savedPosts() == 1);
    }

    @Test
    public void postThatNeedsLoginOpensTheLoginDialog() throws Exception {
        open(new Intent());
        // This post needs a login, so instead of a download a dialog appears whose login button
        // starts LogInToInstaActivity.
        paste("https://www.instagram.com/p/CPrivate1/");
        settle(HomeTabTest::dialogShowing);
        latestDialog().findViewById(R.id.login_required_login_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LogInToInstaActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyAndNonInstagramLinksAreRefused() throws Exception {
        open(new Intent());
        paste("");
        // The toast is read without idling, because the refusal is shown during the click itself.
        assertTrue(toastIs(R.string.toast_failed_download_url_message));
        ShadowToast.reset();
        paste("https://example.com/p/CImg01/");
        assertTrue(toastIs(R.string.toast_failed_download_url_message));
        assertTrue(home.downloadManager.getQueuedTasks().isEmpty());
        // Refused links are neither queued nor recorded in recentUrls.
        assertTrue(home.downloadManager.recentUrls.isEmpty());
    }
}
