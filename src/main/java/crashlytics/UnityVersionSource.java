/*
 * Reads the Unity editor version string from app resources and caches it in static fields shared
 * by every instance.
 */
package crashlytics;

import android.content.Context;
import android.util.Log;

import k9.e_2;

/**
 * Provides the Unity editor version if it is declared in string resource "com.google.firebase.crashlytics.unity_version".
 */
public class UnityVersionSource implements VersionProvider {

    public final Context context;

    public static String unityVersion;
    public static boolean unityVersionResolved = false;

    public UnityVersionSource(Context context) {
        this.context = context;
    }

    public String getUnityVersion() {
        // Locking on the class rather than the instance guards the static cache across all
        // instances.
        synchronized (UnityVersionSource.class) {
            if (!unityVersionResolved) {
                int stringId =
                        e_2.g(context, "com.google.firebase.crashlytics.unity_version", "string");
                // A zero result leaves unityVersionResolved false, so each later call repeats the
                // lookup and returns null until a value is found.
                if (stringId != 0) {
                    unityVersion = context.getResources().getString(stringId);
                    unityVersionResolved = true;
                    String message = "Unity Editor version is: " + unityVersion;
                    // The message is logged only when the tag allows VERBOSE.
                    if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                        Log.v("FirebaseCrashlytics", message, null);
                    }
                }
            }
            return unityVersion;
        }
    }
}
