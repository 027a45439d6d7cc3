// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package z5;

/** Video size. */
public class t_2 {
}
