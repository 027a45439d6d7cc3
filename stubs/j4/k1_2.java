// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package j4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stream volume manager; it registers no receiver here. */
public class k1_2 {
    public Context a;
    public c_2 e;

    public k1_2(Context context) {
        this.a = context;
    }

    /** Sets the stream type; no volume is tracked here. */
    public void c(int streamType) {
    }

    public static class c_2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
