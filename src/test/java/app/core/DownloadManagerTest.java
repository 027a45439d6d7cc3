/*
 * Drives DownloadManager end to end under Robolectric. Each test builds a task with createTask,
 * enqueues it and waits for the listener's finish signal. It then checks the task's state or error
 * code, the rows in AppDatabase, and the stored bytes against the media the local InstagramServer
 * serves. Rec can park the engine thread on a latch, so tests can cancel, pause or enqueue while a
 * download is held at a known point.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.syvatro.quista.R;
import com.syvatro.quista.database.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import app.listeners.DialogClickListener;
import app.model.User;
import app.model.DownloadItem;
import app.model.DownloadTask;
import app.model.SavedPost;
import app.model.TaskInfo;
import okhttp3.ResponseBody;
import standin.InstagramServer;
import standin.LocalRoutes;
import support.GalleryProvider;
import support.TestRig;

/** The download jobs through DownloadManager (createTask, enqueue, dispatcher) against the Instagram stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String IG = "https://www.instagram.com/";
    private final Rec rec = new Rec();
    private Application app;
    private InstagramServer server;
    private DownloadManager m;

    /** Records what the engine tells a listener; onFinished is its end signal. hold keeps the engine at the start, gate at its first progress. */
    static class Rec implements DownloadTask.DownloadListener {
        /**
         * Each callback adds one permit, and unused permits stay available, so a test that awaits
         * twice needs two matching events.
         */
        final Semaphore started = new Semaphore(0), progressed = new Semaphore(0), ended = new Semaphore(0);
        final List<SavedPost> saved = new ArrayList<>();
        /**
         * Volatile because the test thread sets these latches while engine threads read them; null
         * means the callback does not block.
         */
        volatile CountDownLatch hold, gate;

        public void onProgress(DownloadTask t, int current, int total) {}
        public synchronized void onComplete(SavedPost post, File file, ResponseBody responseBody) { saved.add(post); }
        public void onError(DownloadTask t, Throwable e) {}
        public void onFinished(DownloadTask t) { ended.release(); }
        public void onDownloadStarted(DownloadTask t) {
            started.release();
            pass(hold);
        }
        public void onStarted() {}
        public void onProgressChanged(int progress, boolean done, DownloadTask t) {
            // Only a mid-transfer update counts: progress 0 and the final done update neither
            // release a permit nor wait on gate.
            if (progress > 0 && !done) {
                progressed.release();
                pass(gate);
            }
        }
        static void pass(CountDownLatch latch) {
            try { if (latch != null) latch.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        public void onSourceChanged(User owner) {}
        public void onItemAdded(DownloadItem item) {}
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics outlive a test: start from a fresh manager and database.
        if (DownloadManager.isInitialized()) DownloadManager.getInstance().destroy();
        TestRig.openDatabase(app);
        start(Paths.get("stubs/data/instagram"));
        GalleryProvider.install();
        DownloadManager.init(app, 0);
        m = DownloadManager.getInstance();
    }

    @After
    public void tearDown() {
        m.destroy();
        server.stop();
        TestRig.closeDatabase();
    }

    private void start(Path data) throws Exception {
        // LocalRoutes is given the port the server reports, so the app's instagram.com links reach
        // this server.
        server = InstagramServer.start(data, 0);
        LocalRoutes.install(app, server.port(), 0);
    }

    private DownloadTask run(String link) throws Exception {
        // Returns after onFinished whether the task succeeded or failed, so callers read state and
        // errorCode afterwards.
        DownloadTask task = m.createTask(link, rec);
        m.enqueue(task);
        await(rec.ended);
        return task;
    }

    /** Waits for a signal from the engine's threads, running the main looper meanwhile, then lets background work finish. */
    private void await(Semaphore signal) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Work the engine posts to the main looper only runs when the test idles it, so the loop
        // idles between 20 ms polls. After 20 seconds without the signal, the assertion fails.
        while (!signal.tryAcquire(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("engine timed out", System.currentTimeMillis() < end);
        }
        TestRig.drainBackground();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private byte[] media(String name) throws Exception {
        // Fetches the reference bytes straight from the server's /media path, without going
        // through the app, for comparison with what was stored.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/media/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    private byte[] saved(SavedPost row) throws Exception {
        // Reads back what the app wrote, through the content resolver at the row's mediaStoreUri.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(row.mediaStoreUri))) {
            return in.readAllBytes();
        }
    }

    private <T> T q(Function<AppDatabase, T> query) {
        return TestRig.offMain(() -> query.apply(AppDatabase.getDatabase(app)));
    }

    @Test
    public void singleImagePostIsSavedAndItsUserCounted() throws Exception {
        DownloadTask task = run(IG + "p/CImg01/");
        SavedPost row = q(d -> d.postDao().getById("3001"));
        assertEquals(2, task.state);
        // The name joins the username, the post id, a number and a media kind; in the video test
        // that number equals the row's status, 4.
        assertEquals("alice_3001_2_IMG.jpg", row.fileName);
        assertArrayEquals(media("sea.jpg"), saved(row));
        assertEquals(1, q(d -> d.userDao().getById("1001")).downloadingCount);
        // A second run of the same link counts again, taking downloadingCount from 1 to 2, so the
        // count follows downloads rather than distinct posts.
        run(IG + "p/CImg01/");
        assertEquals(2, q(d -> d.userDao().getById("1001")).downloadingCount);
        // A finished task leaves no row in the unfinished-task table.
        assertTrue(q(d -> d.unfinishedTaskDao().getAll()).isEmpty());
    }

    @Test
    public void videoPostIsSaved() throws Exception {
        // The reel path and the igsh query parameter still resolve to post 3002.
        run(IG + "reel/CVid01/?igsh=1");
        SavedPost row = q(d -> d.postDao().getById("3002"));
        assertEquals(4, row.status);
        assertEquals("alice_3002_4_VID.mp4", row.fileName);
        assertArrayEquals(media("reel.mp4"), saved(row));
    }

    @Test
    public void carouselIsSavedAsParentWithChildren() throws Exception {
        run(IG + "p/CCar01/");
        SavedPost parent = q(d -> d.postDao().getById("3003"));
        SavedPost child = q(d -> d.postDao().getById("3102"));
        // The parent row carries type 3 and the carousel's first media, sun.jpg. getWithChildren
        // returns it together with child 3102, two rows in all.
        assertEquals(3, parent.type);
        assertNull(parent.parentPostId);
        assertEquals("3003", child.parentPostId);
        assertEquals(2, q(d -> d.postDao().getWithChildren("3003")).size());
        assertArrayEquals(media("sun.jpg"), saved(parent));
        assertArrayEquals(media("hl2.mp4"), saved(child));
        // The owner is counted once for the whole carousel, not once per item.
        assertEquals(1, q(d -> d.userDao().getById("1002")).downloadingCount);
    }

    @Test
    public void userStoriesAreSaved() throws Exception {
        run(IG + "stories/alice/");
        assertArrayEquals(media("story1.jpg"), saved(q(d -> d.postDao().getById("5001"))));
        assertArrayEquals(media("story2.mp4"), saved(q(d -> d.postDao().getById("5002"))));
    }

    @Test
    public void highlightItemIsSaved() throws Exception {
        // The /s/ link carries Base64 of "highlight:<id>", and story_media_id picks one item, so
        // 6002 is saved and 6001 is not.
        String code = Base64.getEncoder().encodeToString("highlight:17900001".getBytes());
        run("https://instagram.com/s/" + code + "?story_media_id=6002");
        assertArrayEquals(media("hl2.mp4"), saved(q(d -> d.postDao().getById("6002"))));
        assertNull(q(d -> d.postDao().getById("6001")));
    }

    @Test
    public void profilePictureIsSavedUnderTheUsername() throws Exception {
        run(IG + "alice/");
        // A profile link saves the HD profile picture in a row keyed by the user id, 1001, and
        // named after the username.
        SavedPost row = q(d -> d.postDao().getById("1001"));
        assertEquals("alice.jpg", row.fileName);
        assertArrayEquals(media("alice_hd.jpg"), saved(row));
    }

    @Test
    public void storyItemBuildsTheFollowUpSuggestions() throws Exception {
        run(IG + "stories/alice/5001/");
        List<Integer> kinds = new ArrayList<>();
        for (TaskInfo info : m.suggestions) kinds.add(info.id);
        // all stories (1), the post shared in the story (4), the profile picture (2)
        assertEquals(List.of(1, 4, 2), kinds);
        assertEquals(List.of(IG + "p/CImg01"), m.suggestions.get(1).items);
    }

    @Test
    public void cancelEndsTheCurrentDownload() throws Exception {
        // The latch parks the engine thread at its first progress update, so cancel lands while
        // the video is mid-transfer.
        rec.gate = new CountDownLatch(1);
        DownloadTask task = m.createTask(IG + "p/CVid01/", rec);
        m.enqueue(task);
        await(rec.progressed);
        m.cancel();
        // Released only after cancel, so the engine resumes already cancelled and then signals
        // onFinished.
        rec.gate.countDown();
        await(rec.ended);
        // A cancelled task ends with errorCode 5, stores no row for the post and shows the cancel
        // toast.
        assertEquals(5, task.errorCode);
        assertNull(q(d -> d.postDao().getById("3002")));
        assertEquals(app.getString(R.string.download_interrupt_exception_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedDownloadResumesWithARangeRequest() throws Exception {
        rec.gate = new CountDownLatch(1);
        DownloadTask task = m.createTask(IG + "p/CVid01/", rec);
        m.enqueue(task);
        await(rec.progressed);
        // DialogClickListener's onClick pauses the held task; it is called here with no dialog and
        // which 0.
        new DialogClickListener(task).onClick(null, 0);
        rec.gate.countDown();
        await(rec.ended);
        assertEquals(5, task.state);
        // The same state 5 is stored in the unfinished-task row.
        assertEquals(5, q(d -> d.unfinishedTaskDao().getAll()).get(0).state);
        // StatusRunnable resumes m.currentTask. The resumed transfer asks the server for the rest
        // of reel.mp4 with a Range header, and the stored file still equals the full media.
        new StatusRunnable(m, m.currentTask, 0).run();
        await(rec.ended);
        assertEquals(2, task.state);
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /media/reel.mp4 Range: bytes=")));
        assertArrayEquals(media("reel.mp4"), saved(q(d -> d.postDao().getById("3002"))));
    }

    @Test
    public void taskIsRefusedWhileDownloadingOrQueued() throws Exception {
        // hold parks the first task in onDownloadStarted, so it stays the current download while
        // the next enqueues are tried.
        rec.hold = new CountDownLatch(1);
        m.enqueue(m.createTask(IG + "p/CImg01/", rec));
        await(rec.started);
        m.enqueue(m.createTask(IG + "p/CImg01/", rec));
        // The main looper is idled so the refusal toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.url_added_already_message), ShadowToast.getTextOfLatestToast());
        m.enqueue(m.createTask(IG + "p/CVid01/", rec));
        m.enqueue(m.createTask(IG + "p/CVid01/", rec));
        // The second CVid01 enqueue is refused because the first is still waiting, leaving one
        // queued task and the in-queue toast.
        assertEquals(1, m.getQueuedTasks().size());
        assertEquals(app.getString(R.string.post_in_queue_message, app.getString(R.string.general_post_type)),
                ShadowToast.getTextOfLatestToast());
        rec.hold.countDown();
        await(rec.ended);
        await(rec.ended);
    }

    @Test
    public void failedFetchEndsInTheErrorCode() throws Exception {
        // unknown post: "{}" -> 2 (post not found / log in)
        DownloadTask unknown = run(IG + "p/CNone01/");
        assertEquals(2, unknown.errorCode);
        assertEquals(app.getString(R.string.post_not_found_log_in_error_message), ShadowToast.getTextOfLatestToast());
        // a user whose reel holds no stories: nothing to save -> 8 (post not found)
        assertEquals(8, run(IG + "stories/bob/").errorCode);
        // a reply the server cannot build: 500 -> 4
        server.stop();
        // The server is restarted on a temporary directory whose only post file,
        // posts/CBad01.json, holds a truncated body.
        Path data = Files.createTempDirectory("instagram");
        Files.createDirectories(data.resolve("posts"));
        Files.write(data.resolve("posts/CBad01.json"), "{".getBytes());
        start(data);
        assertEquals(4, run(IG + "p/CBad01/").errorCode);
        assertEquals(3, unknown.state);
    }
}
