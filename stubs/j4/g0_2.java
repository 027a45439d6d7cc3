// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

/** Registered library modules. */
public final class g0_2 {
    public static String b = "goog.exo.core";
}
