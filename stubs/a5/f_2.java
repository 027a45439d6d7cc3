// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package a5;

/** Pending-operation counter of a media codec adapter. */
public class f_2 {
    public final Object a = new Object();
    public boolean l;
    public long k;

    /** Reports an error (no codec here to fail). */
    public void c(IllegalStateException e) {
    }

    /** Flushes. */
    public void a() {
    }
}
