// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package z5;

/** Video renderer event dispatcher. */
public class s_2 {
    /**
     * Empty, so nothing is reported, unlike ExoPlayer's dispatcher.
     */
    public void f(String decoderName) {
    }

    public void a(t_2 videoSize) {
    }

    public void J(Exception error) {
    }

    public static class a_2 {
        public s_2 b;
    }
}
