// Stand-in for Firebase Crashlytics (FirebaseCrashlytics, minified g9.f_2), which is not served:
// a() is getInstance(), b(Throwable) is recordException. It only logs; nothing is sent.
package g9;

import android.util.Log;

public class f_2 {
    public static final f_2 INSTANCE = new f_2();

    public static f_2 a() {
        return INSTANCE;
    }

    public void b(Throwable throwable) {
        Log.w("Crashlytics", "recordException", throwable);
    }
}
