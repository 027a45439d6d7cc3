// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package a5;

/** Pending-operation counter of a media codec adapter. */
public class f_2 {
    public final Object a = new Object();
    public boolean l;
    public long k;
    public IllegalStateException error;

    /** Records an error. */
    public void c(IllegalStateException e) {
        error = e;
    }

    /** Flushes. */
    public void a() {
    }
}
