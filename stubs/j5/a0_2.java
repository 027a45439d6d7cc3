// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j5;

/** Source info listener. */
public interface a0_2 {
    void v(long durationUs, boolean isSeekable, boolean isLive);
}
