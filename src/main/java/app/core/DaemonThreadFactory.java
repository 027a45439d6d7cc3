package app.core;

import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} whose threads have their daemon flag set to {@code
 * true}.
 */
public final class DaemonThreadFactory implements ThreadFactory {

    /**
     * Shared instance; daemon threads never keep the process alive on their own.
     */
    public static final DaemonThreadFactory INSTANCE = new DaemonThreadFactory();

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    }

}
