// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package k4;

/** A queued analytics event. */
public class o_2 {
    public o_2(v_2.a_2 eventTime, int kind) {
    }
}
