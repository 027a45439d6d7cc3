// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j5;

/** Media source. */
public class r_2 {
    public static class a_2 {
    }
}
