// Stand-in for Play Billing's internal logger and response-bundle reader (buy flow).
package app.billing;

import android.os.Bundle;
import android.util.Log;

public final class BillingLogger {

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    /** 6 (error) without a bundle, 0 (OK) without a code in it. */
    public static int getResponseCode(Bundle bundle, String tag) {
        if (bundle == null) {
            return 6;
        }
        // A RESPONSE_CODE that is not an int gives 0 here, since getInt falls back to its default;
        // Play Billing's reader answers 6 for it.
        return bundle.getInt("RESPONSE_CODE", 0);
    }

    public static String getDebugMessage(Bundle bundle, String tag) {
        return bundle == null ? null : bundle.getString("DEBUG_MESSAGE");
    }
}
