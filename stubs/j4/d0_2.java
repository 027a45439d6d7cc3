// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

import android.os.Handler;
import android.os.Looper;

/** Player implementation: its listeners, handler and playback info. */
public class d0_2 {
    public f0_2 h = new f0_2();
    public y5.o_2 i = new y5.o_2();
    public Object f = new y5.a0_2(new Handler(Looper.getMainLooper()));
    public k4.u_2 o;
    public BandwidthMeter q = new BandwidthMeter();
    public v0_2 B = new v0_2();

    /** Removes a listener. */
    public void A(Object listener) {
        i.listeners.remove(listener);
    }

    public static class BandwidthMeter {
        public void f(k4.u_2 listener) {
        }
    }
}
