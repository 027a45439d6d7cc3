// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package a6;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

/** Spherical surface view. */
public class j_2 extends View {
    public SurfaceTexture t;
    public Surface u;
    public final CopyOnWriteArrayList<b_2> n = new CopyOnWriteArrayList<>();

    public j_2(Context context) {
        super(context);
    }

    /** No sensors drive this view. */
    public void setUseSensorRotation(boolean useSensorRotation) {
    }

    public interface b_2 {
        void l(Surface surface);
    }
}
