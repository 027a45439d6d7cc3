// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package y5;

import android.os.Handler;
import android.os.Message;

/** Handler wrapper. */
public class a0_2 {
    public final Handler a;

    public a0_2(Handler handler) {
        this.a = handler;
    }

    /** Sends an empty message. */
    public boolean f(int what) {
        return a.sendEmptyMessage(what);
    }

    /** Obtains a message. */
    public Object c(int what, int arg1, int arg2, Object obj) {
        return new b_2(a.obtainMessage(what, arg1, arg2, obj));
    }

    public static class b_2 {
        public final Message message;

        b_2(Message message) {
            this.message = message;
        }

        /** Sends it to its target (nothing handles it here). */
        public void b() {
            // Recycles the message instead of sending it, so no handler receives it, unlike
            // ExoPlayer, which delivers it.
            message.recycle();
        }
    }
}
