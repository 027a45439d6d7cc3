/*
 * Lazily creates one shared pool of three daemon threads, so at most three background tasks run at
 * once, others wait in the queue, and the threads do not keep the process alive.
 */
package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

    public static BackgroundExecutor instance;

    public ExecutorService executor;

    public BackgroundExecutor() {
        this.executor = Executors.newFixedThreadPool(3, DaemonThreadFactory.INSTANCE);
    }

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }
}
