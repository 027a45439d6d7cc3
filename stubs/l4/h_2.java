// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package l4;

/** Audio listener. */
public interface h_2 {
    void b0(e_2 attributes);
}
