/*
 * Drives the downloads tab of MainActivity end to end under Robolectric. Each test seeds saved
 * posts through save, which writes a gallery file and a database row. openTab then builds the
 * activity, selects the tab and waits until the list shows the expected count. row and touch reach
 * rows by adapter position, and db and assertInGallery read the database and gallery back
 * afterwards. The list is newest first, so position 0 holds the post with the largest time. setUp
 * must run before any save, and tearDown destroys the activity before it drains background work
 * and closes the database.
 */
package app.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestRig.settle;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;
import com.syvatro.quista.VideoActivity;
import com.syvatro.quista.ViewPostActivity;
import com.syvatro.quista.database.AppDatabase;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.MediaStoreHelper;
import app.model.SavedPost;
import app.prefs.PrefsHelper;
import main.FragmentNavigator;
import support.GalleryProvider;
import support.TestRig;

/** The Downloads tab: list, layout toggle, multi-select, delete selected, opening the viewers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {
    /**
     * Set only by openTab; controller stays null in a test that never opens the tab, which
     * tearDown checks for.
     */
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    DownloadFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so the MainActivity built by this test makes its own navigator instead of
        // reusing one left over from an earlier test.
        FragmentNavigator.instance = null;
        // Opened before any save or db call, both of which reach the database through
        // AppDatabase.getDatabase.
        TestRig.openDatabase(app);
        GalleryProvider.install();
        // The same three values AppShellTest.passChecks writes; without them start-up can send
        // MainActivity to the info screen instead of the tabs. commit writes synchronously, so the
        // activity built later reads them.
        PrefsHelper.getPreferences(app).edit().putBoolean("HCWTIVTUON", true).putBoolean("isAppUpdated", true)
                .putBoolean("isAppStopped", false).commit();
    }

    /** The activity goes as on a relaunch, background work ends, later tests get their own database. */
    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        // Drained before the database closes, so queued work started by the tab does not run
        // against a closed database.
        TestRig.drainBackground();
        TestRig.closeDatabase();
        FragmentNavigator.instance = null;
    }

    /** A post saved as DownloadManager saves one: its file in DCIM/Quista, in the gallery (MediaStore), and its row. */
    public static SavedPost save(String id, int type, long time, String parent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file name follows the type: type 4 gives a video name and any other type an image
        // name. For example, save("vid", 4, ...) yields user_vid_4_VID.mp4 in the DCIM subfolder.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Quista/user_" + id + (type == 4 ? "_4_VID.mp4" : "_2_IMG.jpg"));
        SavedPost post = new SavedPost(id, file.getName(), file.getAbsolutePath(), "https://www.instagram.com/p/" + id + "/",
                3, time, type, type == 4 ? 4 : 2, "u1", "user", "https://cdn.example/u1.jpg", null, parent, "caption of " + id + " #tag");
        // Nothing writes the file directly: the three bytes go through MediaStoreHelper's gallery
        // stream, and assertInGallery expects that to leave a file at fullPath. The post is handed
        // over before its row is inserted, so whatever the call records on it is stored with the
        // row.
        try (OutputStream out = MediaStoreHelper.openGalleryOutputStream(file.getName(), post, app)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The Function must return a value, hence the null after an insert.
        db(dao -> {
            dao.insert(post);
            return null;
        });
        return post;
    }

    /** Whether the post is in the gallery (MediaStore) and its file at the saved path: both or neither. */
    public static void assertInGallery(boolean expected, SavedPost p) {
        Application app = RuntimeEnvironment.getApplication();
        // A null cursor counts as no entry, so a missing item yields 0 either way. The post id is
        // the failure message, so a loop names the post that failed.
        try (Cursor c = app.getContentResolver().query(Uri.parse(p.mediaStoreUri), null, null, null, null)) {
            assertEquals(p.id, expected ? 1 : 0, c == null ? 0 : c.getCount());
        }
        assertEquals(p.id, expected, new File(p.fullPath).exists());
    }

    /** Runs a query off the main thread, as the app does (Room refuses the main thread). */
    public static <T> T db(java.util.function.Function<app.data.DownloadTaskDao, T> query) {
        // Each call asks AppDatabase for the database again and returns whatever the query returns
        // once TestRig.offMain has run it.
        return TestRig.offMain(() -> query.apply(AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).postDao()));
    }

    void openTab(int expectedRows) throws InterruptedException {
        // setup drives create, start and resume, so the bottom navigation exists before the tab is
        // selected.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.bottomNavigation.setSelectedItemId(R.id.navigation_download);
        fragment = (DownloadFragment) activity.getSupportFragmentManager().findFragmentByTag("downloadFragment");
        // Also waits for laid-out rows, because row needs view holders. openTab(3) waits for 2
        // children and openTab(1) for 1, since tests touch at most positions 0 and 1.
        settle(() -> fragment.adapter.getItemCount() == expectedRows && fragment.recyclerView.getChildCount() >= Math.min(expectedRows, 2));
    }

    View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
        // the positions openTab waited for can be used here.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    void touch(View row, boolean longPress) {
        RecyclerView rv = fragment.recyclerView;
        // Row bounds are in the RecyclerView's coordinates, so a point 5 pixels in from the row's
        // top left corner hits that row when the event goes to the list.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // The events go to the RecyclerView rather than the row, so touch listeners on the list
        // see the gesture as a finger would make it.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper past the long-press timeout (for example 500 ms plus 100) lets the
        // pending long-press callback fire before the finger lifts.
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        long u = SystemClock.uptimeMillis();
        // The up event keeps down time t, so both events belong to one gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click and selection work that the up event posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSavedPostsNewestFirstAndFollowsNewOnes() throws Exception {
        save("old", 2, 1000, null);
        save("new", 2, 2000, null);
        openTab(2);
        // new has the larger time, so it sorts above old.
        assertEquals("new", fragment.adapter.items.get(0).id);
        assertEquals(View.GONE, fragment.emptyMessage.getVisibility());

        // Saved while the tab is open, so the list must follow database changes without reopening.
        // Time 3000 puts it on top and pushes old to position 2.
        save("newest", 4, 3000, null);
        settle(() -> fragment.adapter.getItemCount() == 3);
        assertEquals("newest", fragment.adapter.items.get(0).id);
        assertEquals("old", fragment.adapter.items.get(2).id);
    }

    @Test
    public void layoutToggleSwitchesEveryRowToTheOtherLayout() throws Exception {
        save("a", 2, 1000, null);
        openTab(1);
        // Rows start with view type 1. The toggle rebinds every holder with type 2, which happens
        // after the click, hence the wait.
        assertEquals(1, fragment.recyclerView.findViewHolderForAdapterPosition(0).getItemViewType());

        shadowOf(activity).clickMenuItem(R.id.action_toggle_download_layout);
        settle(() -> fragment.recyclerView.findViewHolderForAdapterPosition(0) != null
                && fragment.recyclerView.findViewHolderForAdapterPosition(0).getItemViewType() == 2);
    }

    @Test
    public void longPressSelectsTapAddsBackClears() throws Exception {
        save("a", 2, 1000, null);
        save("b", 2, 2000, null);
        openTab(2);

        // Row 0 is b, the newer post. The long press must select it and start the action mode
        // without also counting as a tap that opens a viewer.
        touch(row(0), true);
        assertTrue(fragment.selectionTracker.isSelected("b"));
        assertNotNull(fragment.actionMode);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.download_task_selected_view).getVisibility());

        // Once a selection exists, a plain tap adds the row to it instead of opening it.
        touch(row(1), false);
        assertEquals(2, fragment.selectionTracker.getSelection().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back first ends the selection and its action mode; the downloads tab stays selected
        // rather than returning home.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.selectionTracker.hasSelection());
        assertNull(fragment.actionMode);
        assertEquals(R.id.navigation_download, activity.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void deleteSelectedRemovesFilesAndRowsWithCarouselChildren() throws Exception {
        // Four posts give three rows: c2 names c1 as its parent and has no row of its own. That
        // puts c1 at position 0, s at 1 and kept at 2.
        SavedPost parent = save("c1", 3, 2000, null);
        SavedPost child = save("c2", 2, 2000, "c1");
        SavedPost single = save("s", 2, 1000, null);
        SavedPost kept = save("kept", 2, 500, null);
        openTab(3);

        touch(row(0), true);
        touch(row(1), false);
        assertTrue(fragment.selectionTracker.isSelected("s"));
        // Deletes through the action mode's own menu item, as a user would.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.action_delete_selected, 0);
        // The list shrinking to one row and the action mode closing both happen after background
        // work, hence the wait.
        settle(() -> fragment.adapter.getItemCount() == 1 && fragment.actionMode == null);

        java.util.List<SavedPost> rows = db(dao -> dao.getAll());
        // Only kept remains in the database, so c2 went with its parent even though it was never
        // selected.
        assertEquals(1, rows.size());
        assertEquals("kept", rows.get(0).id);
        assertEquals("kept", fragment.adapter.items.get(0).id);
        assertFalse(fragment.selectionTracker.hasSelection());
        // Each item and its file are gone from the gallery, the kept one stays.
        for (SavedPost p : new SavedPost[]{parent, child, single, kept}) assertInGallery(p == kept, p);
    }

    @Test
    public void tapOpensImagePostsInViewPostAndVideosInVideoActivity() throws Exception {
        // vid has the larger time, so it is row 0 and img is row 1.
        save("img", 2, 1000, null);
        save("vid", 4, 2000, null);
        openTab(2);

        // performClick skips the touch path, so no selection starts and the tap opens the viewer.
        row(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewPostActivity.class.getName(), intent.getComponent().getClassName());
        // Image posts carry their id and type as extras; the video screen gets only the id, under
        // its own key.
        assertEquals("img", intent.getStringExtra("com.syvatro.quista.postId"));
        assertEquals(2, intent.getIntExtra("com.syvatro.quista.postType", 0));

        row(0).performClick();
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("vid", intent.getStringExtra("com.syvatro.quista.VideoActivity.id"));
    }

    @Test
    public void rowsWhoseFilesAreGoneArePrunedAtStart() throws Exception {
        save("kept", 2, 1000, null);
        // Inserted directly rather than through save, so no file exists at its path.
        SavedPost gone = new SavedPost("gone", "user_gone_2_IMG.jpg", "/gone/user_gone_2_IMG.jpg", "https://www.instagram.com/p/gone/",
                3, 2000, 2, 2, "u1", "user", "https://cdn.example/u1.jpg", null, null, "caption");
        db(dao -> {
            dao.insert(gone);
            return null;
        });
        // openTab(1) only returns once the row without a file has left the list.
        openTab(1);
        assertEquals("kept", fragment.adapter.items.get(0).id);
        // The row is gone from the database too, not just hidden from the list.
        assertEquals(1, db(dao -> dao.getAll()).size());
    }
}
