// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/** Internal player. Its playback thread is never started, so a release finds it not alive. */
public class f0_2 {
    public boolean L;
    public Thread u = new Thread("ExoPlayer:Playback");
    public Object t = new y5.a0_2(new Handler(Looper.getMainLooper()));
    public long H = 500;
    public Clock C = new Clock();

    /** Delivers a message; nothing plays, so nothing is delivered. */
    public void b(b1_2 message) throws p_2 {
    }

    public static class Clock {
        public long a() {
            return SystemClock.elapsedRealtime();
        }

        public void d() {
        }
    }
}
