// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

/** Playback exception. */
public class p_2 extends Exception {
    public p_2(String message) {
        super(message);
    }
}
