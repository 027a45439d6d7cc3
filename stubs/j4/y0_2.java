// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

/** Player. */
public interface y0_2 {
    /** Player event listener. */
    interface c_2 {
        /** Playing state changed. */
        void k0(boolean isPlaying);

        /** Player error. */
        void K(p_2 error);
    }
}
