/*
 * Uncaught exception handler that clears all of the application's notifications and then passes
 * the crash on to the default handler the application keeps.
 */
package app.listeners;

import android.app.NotificationManager;

import com.syvatro.quista.QuistaApplication;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final QuistaApplication application;

    public CrashHandler(QuistaApplication quistaApplication) {
        this.application = quistaApplication;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        QuistaApplication quistaApplication = this.application;
        NotificationManager notificationManager = (NotificationManager) quistaApplication.getSystemService("notification");
        // getSystemService may return null, and cancelling is then skipped.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        quistaApplication.defaultExceptionHandler.uncaughtException(thread, th);
        th.printStackTrace();
    }
}
