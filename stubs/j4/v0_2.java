// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

/** Playback info. */
public class v0_2 {
    public Object b = new Object();
    public Object q;
    public Object s = new Object();
    public long r;

    /** Copy with the playback state (a state nothing here reads). */
    public v0_2 g(int state) {
        return copy();
    }

    /** Copy with the loading period. */
    public v0_2 a(Object loadingPeriod) {
        v0_2 copy = copy();
        copy.q = loadingPeriod;
        return copy;
    }

    private v0_2 copy() {
        v0_2 copy = new v0_2();
        copy.b = b;
        copy.q = q;
        copy.s = s;
        copy.r = r;
        return copy;
    }
}
