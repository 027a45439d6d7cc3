// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j5;

/** Progressive media period. */
public class z_2 {
    public p4.v_2 L;
    public Object E;
    public long M;
    public long S = -1;
    public boolean N;
    public int O;
    public Object t;
    public boolean I;

    /** Continues preparing. */
    public void x() {
    }
}
