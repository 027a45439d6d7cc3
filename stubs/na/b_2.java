// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (minified na.b_2), which is not served.
// It serves the defaults handed in through f.c(..) (the app loads them from
// res/xml/remote_config_defaults.xml); there is no server, so a fetch changes nothing.
// Getters: c(String)/getString, getBoolean, getLong, with the library's empty/false/0 for a missing key.
package na;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

public class b_2 {
    public final Context a;
    public final Executor c = Runnable::run;
    public final Defaults f = new Defaults();
    public final com.google.firebase.remoteconfig.internal.a_2 g;
    final Map<String, String> values = new HashMap<>();

    b_2(Context context) {
        a = context;
        g = new com.google.firebase.remoteconfig.internal.a_2(context);
    }

    /** The defaults cache: c(container) puts the container's values in. */
    public final class Defaults {
        public Task c(oa.e_2 container) {
            Iterator<String> keys = container.a.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each call adds to one map, so a key that only an earlier container held stays;
                // the library's defaults cache replaces its whole container on each put.
                values.put(key, container.a.optString(key));
            }
            return Tasks.forResult(container);
        }
    }

    public String c(String key) {
        return getString(key);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
