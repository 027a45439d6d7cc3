/*
 * Sets up the application by wrapping the base context through LocaleHelper, initialising
 * DownloadManager and installing a CrashHandler as the process-wide uncaught exception handler.
 */
package com.syvatro.quista;

import android.content.Context;

import android.app.Application;
import app.listeners.CrashHandler;
import app.core.LocaleHelper;
import app.core.DownloadManager;

public class QuistaApplication extends Application {

    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public final static int DEFAULT_FLAG = 0;

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping happens before super.attachBaseContext, which fixes the base context the
        // application uses.
        base = LocaleHelper.wrap(base);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context ctx = getApplicationContext();
        DownloadManager.init(ctx, 1);
        // The previous default handler is kept in a public field before being replaced, where the
        // CrashHandler built with this application can reach it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
    }
}
