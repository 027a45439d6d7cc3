/*
 * Base state for one download: a fixed type and url, mutable progress, state, error and result
 * fields, and a list of DownloadListener callbacks that outside code adds and removes. The
 * constructor seeds notificationId with the type, so all tasks of one subclass share an id until
 * setNotificationId changes it. equals compares url, type and notificationId, so two tasks for the
 * same url stay distinct once their notification ids differ.
 */
package app.model;

import com.syvatro.quista.ui.OverlyService;

import java.io.File;
import java.util.ArrayList;

import app.download.HomeFragment;
import okhttp3.ResponseBody;

public abstract class DownloadTask {
    public final int type;
    public final String url;
    public boolean finished;
    public int retries, notificationId, state, progress, errorCode;
    public DownloadItem post;
    public String filePath;
    public DownloadStats stats;
    public DownloadItem[] items;
    // resume: the temp file is appended to with a range request. response: the last JSON body, the
    // message handleError reads. targetType 13 asks for the post's thumbnail, -1 for the media.
    public boolean resume;
    public String response;
    public int targetType = -1;
    public final ArrayList<DownloadListener> listeners = new ArrayList<>();

    public DownloadTask(int type, String url) {
        this.type = type;
        this.url = url;
        progress = 0;
        state = 0;
        finished = false;
        errorCode = -1;
        notificationId = type;
        // Each new task gets its own fresh DownloadStats rather than a shared one.
        stats = new DownloadStats();
    }

    public void addListener(DownloadListener listener) {
        // contains uses equals, so a listener already present is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {

        // Home screens and overlays replace every listener of their own kind.
        ArrayList<DownloadListener> notifyList = new ArrayList<>();
        // For a HomeFragment or OverlyService the passed instance need not be in the list; every
        // listener of that class is gathered and removed together, so with two HomeFragment
        // listeners and one other, both HomeFragments go and the other stays.
        if (listener instanceof HomeFragment) {
            for (DownloadListener listener1 : listeners) {
                if (listener1 instanceof HomeFragment) {
                    notifyList.add(listener1);
                }
            }
        } else if (listener instanceof OverlyService) {
            for (DownloadListener listener1 : listeners) {
                if (listener1 instanceof OverlyService) {
                    notifyList.add(listener1);
                }
            }
        } else {
            // Any other kind is removed by equals, first match only.
            listeners.remove(listener);
            return;
        }
        listeners.removeAll(notifyList);

    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setNotificationId(int notificationId) {
        // -1 is ignored, so passing it keeps the current id.
        if (notificationId == -1) return;
        this.notificationId = notificationId;

    }

    public interface DownloadListener {
        void onProgress(DownloadTask task, int current, int total);

        void onComplete(SavedPost post, File file, ResponseBody responseBody);

        void onError(DownloadTask task, Throwable exception);

        void onFinished(DownloadTask task);

        void onDownloadStarted(DownloadTask task);

        void onStarted();

        void onProgressChanged(int progress, boolean done, DownloadTask task);

        void onSourceChanged(User owner);

        void onItemAdded(DownloadItem item);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DownloadTask)) return false;
        DownloadTask other = (DownloadTask) obj;
        return url.equals(other.url) &&
                type == other.type && notificationId == other.notificationId;
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "progress=" + progress +
                ", state=" + state +
                ", type=" + type +
                ", url='" + url +
                ", finished=" + finished +
                '}';
    }
}
