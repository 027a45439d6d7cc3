/*
 * Creates daemon threads for executors, so the threads it makes never keep the process alive once
 * every non-daemon thread has ended.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory2 implements ThreadFactory {
    public static final DaemonThreadFactory2 INSTANCE = new DaemonThreadFactory2();

    @Override
    public final Thread newThread(Runnable r) {
        DownloadManager manager = DownloadManager.instance;
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    }
}
