// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package k4;

import android.util.SparseArray;

/** Analytics collector. */
public class u_2 {
    public final SparseArray<Object> r = new SparseArray<>();
    public y5.o_2 s = new y5.o_2();

    /** Audio attributes changed. */
    public void b0(l4.e_2 attributes) {
    }

    /** Current event time. */
    public v_2.a_2 l0() {
        return new v_2.a_2();
    }
}
