// Stand-in for ExoPlayer 2.14 (not served here): the minified name the app calls; the player plays nothing.
package y5;

import android.util.Log;

/** Log. */
public final class p_2 {
    public static void b(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void c(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
