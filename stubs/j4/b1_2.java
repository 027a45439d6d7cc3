// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

/** Player message. */
public class b1_2 {
}
