// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package y5;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Listener set with queued events. */
public class o_2 {
    public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    public Object b = new a0_2(new Handler(Looper.getMainLooper()));
    private final List<Object> queued = new ArrayList<>();

    /** Queues an event. */
    public void b(int eventFlag, Object event) {
        queued.add(event);
    }

    /** Flushes queued events. */
    public void a() {
        queued.clear();
    }

    /** Releases: listeners hear nothing more. */
    public void c() {
        listeners.clear();
        queued.clear();
    }
}
