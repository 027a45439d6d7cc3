// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package y5;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/** Listener set. Queued events are dropped: nothing plays, so no listener needs one. */
public class o_2 {
    public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();
    public Object b = new a0_2(new Handler(Looper.getMainLooper()));

    /** Queues an event. */
    public void b(int eventFlag, Object event) {
    }

    /** Flushes queued events. */
    public void a() {
    }

    /** Releases: listeners hear nothing more. */
    public void c() {
        listeners.clear();
    }
}
