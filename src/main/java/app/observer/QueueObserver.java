/*
 * LiveData holder for the queued-task count. It starts at 0, so an observer gets a value before
 * the first size is pushed.
 */
package app.observer;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds the number of queued tasks. DownloadManager pushes the size on the main thread through
 * getQueueSize(); the queue badge observes it.
 */
public class QueueObserver {
    public final MutableLiveData<Integer> queueSize = new MutableLiveData<>(0);

    public MutableLiveData<Integer> getQueueSize() {
        return queueSize;
    }
}
