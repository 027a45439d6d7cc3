// Stand-in for Google Mobile Ads' internal logger (minified e.i_2; not served): logs an error.
package e;

import android.util.Log;

public class i_2 {
    public static void n(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
