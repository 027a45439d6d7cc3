// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package l4;

/** Audio attributes. */
public class e_2 {
    public e_2(int contentType, int flags, int usage, int allowedCapturePolicy, Object unused) {
    }
}
