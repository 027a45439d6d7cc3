// Stand-in for Firebase Remote Config's ConfigFetchHandler (minified remoteconfig.internal.a_2), which is
// not served. There is no server: e.b() (the fetched-configs cache) holds nothing and a fetch completes
// without values. g.a is the metadata preferences; i the default minimum fetch interval (12 h).
package com.google.firebase.remoteconfig.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public class a_2 {
    public static final long i = 43200L;

    public final Executor c = Runnable::run;
    public final Cache e = new Cache();
    public final Metadata g;

    public a_2(Context context) {
        g = new Metadata(context.getSharedPreferences("frc_firebase_settings", Context.MODE_PRIVATE));
    }

    public static final class Cache {
        public Task b() {
            return Tasks.forResult(null);
        }
    }

    public static final class Metadata {
        public final SharedPreferences a;

        Metadata(SharedPreferences preferences) {
            a = preferences;
        }
    }
}
