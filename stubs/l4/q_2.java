// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package l4;

/** Audio renderer event dispatcher. */
public class q_2 {
    public void O(String decoderName) {
    }

    public void r(m4.d_2 counters) {
    }

    public static class a_2 {
        public q_2 b;
    }
}
