// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package k5;

/** Subtitle decoder factory. */
public class b_2 {
    public static j5.r_2.a_2 j;

    public static class b_3 {
    }
}
