// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package y5;

/** Assertions. */
public final class a_2 {
    public static void d(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
