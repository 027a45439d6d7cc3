// Stand-in for Firebase Analytics, which is not served: records nothing. a(String, Bundle) is the
// minified logEvent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /**
     * The context is ignored, unlike Firebase Analytics, which uses it to build its single
     * instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
    }

    public void a(String name, Bundle params) {
    }
}
