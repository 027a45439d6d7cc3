// Stand-in for Play Billing's internal logger (setup and acknowledge).
package app.log;

import android.util.Log;

public final class BillingLogger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
