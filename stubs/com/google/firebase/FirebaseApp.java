// Stand-in for Firebase's FirebaseApp (firebase-common), which is not served. The real one is set up
// by its content provider at process start; this one takes the process's application. d is its
// component container: a(Class) hands out the remote config component. One per application object.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public final Components d;

    FirebaseApp(Context context) {
        application = context;
        d = new Components(context);
    }

    private final Context application;

    public static synchronized FirebaseApp getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process", e);
        }
        if (instance == null || instance.application != app) {
            instance = new FirebaseApp(app);
        }
        return instance;
    }

    /** checkNotDeleted: never deleted here. */
    public void a() {
    }

    public static final class Components {
        private final na.k_2 remoteConfig;

        Components(Context context) {
            remoteConfig = new na.k_2(context);
        }

        /**
         * Every type is cast to the one remote config object, so any other class throws
         * ClassCastException. Firebase's container instead returns the component registered for
         * that type.
         */
        public <T> T a(Class<T> type) {
            return type.cast(remoteConfig);
        }
    }
}
