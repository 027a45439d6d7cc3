/*
 * Static helpers that the Robolectric tests call around their screens. settle and press drive the
 * main looper, because background work and dialog clicks post back to it. offMain runs one call on
 * a new thread and waits for it. openDatabase, drainBackground and closeDatabase belong in setUp
 * and tearDown, in that order, as SettingsLoginTest calls them.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.syvatro.quista.database.AppDatabase;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import app.core.BackgroundExecutor;

/** What the Robolectric tests share: the main-looper wait, Room off the main thread, the background drain, a database per test. */
public final class TestRig {
    private TestRig() {
    }

    /** Runs the main looper until the condition holds (background work posts back to it); fails if it never does. */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        // There is a 25-second deadline and a 20 ms pause per round. The condition is tested after
        // each idle, so a condition already true returns after a single round.
        long end = System.currentTimeMillis() + 25000;
        boolean reached;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            reached = condition.getAsBoolean();
        } while (!reached && System.currentTimeMillis() < end);
        // The last value read decides, so a condition that turns true in the round that crosses
        // the deadline still passes.
        assertTrue("condition not reached", reached);
    }

    /** Runs the call on a thread of its own and returns its result: Room refuses the main thread, which is the test's. */
    public static <T> T offMain(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        try {
            // get blocks until the thread ends. A failure in the call arrives as an
            // ExecutionException and is rethrown as an AssertionError so the test fails.
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a button of the latest dialog; dialog buttons hand their click to the main looper. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The idle runs the click the button posted, so the dialog's effect is done when press
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's background executor has run everything it was given; later work gets a new one. */
    public static void drainBackground() throws InterruptedException {
        // The executor is taken before the instance is cleared. After that, the next getInstance
        // cannot hand back this shut-down executor.
        ExecutorService background = BackgroundExecutor.getInstance().executor;
        BackgroundExecutor.instance = null;
        // shutdown still runs tasks already queued but takes no new ones. The wait gives them 5
        // seconds and fails the test if they are still running.
        background.shutdown();
        assertTrue("background work still running", background.awaitTermination(5, TimeUnit.SECONDS));
    }

    /** This test's own database, opened before any screen: the view model factory keeps the first test's application. */
    public static AppDatabase openDatabase(Context app) {
        // Clearing the instance first makes getDatabase open one for this test's application
        // instead of returning an earlier test's.
        AppDatabase.instance = null;
        return AppDatabase.getDatabase(app);
    }

    public static void closeDatabase() {
        // The database is closed before the reference is dropped, so no open instance stays behind
        // for the next test.
        if (AppDatabase.instance != null) AppDatabase.instance.close();
        AppDatabase.instance = null;
    }
}
