// Stand-in for Play Billing's internal logger (minified j7.a_2).
package j7;

import android.util.Log;

public final class a_2 {

    public static void e(String tag, String message) {
        Log.i(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
