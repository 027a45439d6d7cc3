// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package m4;

/** Decoder counters. */
public class d_2 {
}
