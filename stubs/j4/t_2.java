// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

/** Holder of the "released with timeout" event. */
public final class t_2 {
    public static final Object a = new Object();
}
