// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package p4;

/** Seek map. */
public abstract class v_2 {
    /** Duration in microseconds. */
    public abstract long i();

    /** Is seekable. */
    public abstract boolean f();

    /** Unseekable seek map. */
    public static class b_2 extends v_2 {
        public final long durationUs;

        public b_2(long durationUs, long startPosition) {
            // startPosition is ignored; ExoPlayer's Unseekable seeks to it.
            this.durationUs = durationUs;
        }

        @Override
        public long i() {
            return durationUs;
        }

        @Override
        public boolean f() {
            return false;
        }
    }
}
