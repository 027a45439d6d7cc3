// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package o4;

/** DRM session event dispatcher. */
public class h_2 {
    public void u(Object windowIndex, Object mediaPeriodId) {
    }

    public static class a_2 {
        public Object a;
        public Object b;
    }
}
