// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package k4;

/** Analytics listener. */
public interface v_2 {
    /** Event time. */
    class a_2 {
    }
}
