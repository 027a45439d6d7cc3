/*
 * Queues download tasks, turns each into one or more media items fetched from Instagram's JSON
 * endpoints, and streams every item into a temporary file before copying it into a DCIM subfolder
 * and recording it in the app database. Work runs on a single-thread executor that the constructor
 * starts with a DispatchRunnable. Each download method follows the same order: beginTask, one or
 * two HTTP requests, parsing into task.post or task.items, runDownload or downloadMultiItems, then
 * finishTask. The singleton, currentTask, currentUrl, the paused and stopped flags and the task
 * state codes are shared across these steps and across threads. init must run before getInstance,
 * and destroy undoes init.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvatro.quista.R;
import com.syvatro.quista.database.AppDatabase;

import app.callback.DownloadCallback;
import app.config.ConfigStore;
import app.download.DownloadTaskRunner;
import app.error.DownloadException;
import app.model.AvatarDownloadTask;
import app.model.DownloadEntry;
import app.model.User;
import app.model.DownloadItem;
import app.model.DownloadTask;
import app.model.FormattedDownloadItem;
import app.model.ItemDownloadTask;
import app.model.ListDownloadItem;
import app.model.MediaDownloadTask;
import app.model.MediaListDownloadItem;
import app.model.MultiDownloadItem;
import app.model.PostDownloadTask;
import app.model.SavedPost;
import app.model.StoryDownloadTask;
import app.model.TaskInfo;
import app.observer.QueueObserver;
import app.state.LoginRequiredTask;
import app.task.TaskRunnable;
import app.util.MediaUtil;

import okhttp3.Request;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide manager reached through init and getInstance. Its fields are public and are read
 * and written by the executor thread, the main thread and the callers of enqueue; only cancel and
 * moveCurrentToFront take lock.
 */
public class DownloadManager {
  public final Context context;
  /**
   * restartExecutor replaces this executor, but only when the current one has been shut down or
   * terminated.
   */
  public ExecutorService executor;
  /**
   * Holds tasks in run order. moveCurrentToFront swaps in a new queue object, so a reference held
   * from before that call goes stale.
   */
  public LinkedBlockingQueue<DownloadTask> queue;

  /**
   * beginTask and each carousel item set this to true, and finishTask sets it back to false.
   */
  public boolean downloading;
  public DownloadTask lastCompletedTask;
  /**
   * Monitor for cancel and moveCurrentToFront. Both change state under it and then call notifyAll,
   * so any thread waiting on lock wakes and reads the new values.
   */
  public final Object lock;
  /**
   * paused is checked between buffers in saveMedia and between items in the multi-item loops.
   * destroy sets stopped, restartExecutor clears it, and enqueue restarts the executor while it is
   * set.
   */
  public boolean paused, active, stopped, running;

  public DownloadTask currentTask;
  /**
   * Holds "" while idle. beginTask sets it to the running task's url and finishTask resets it,
   * which lets enqueue refuse the url that is already downloading.
   */
  public String currentUrl;
  /**
   * Deduplicated history of at most 50 urls that only the one-argument enqueue fills.
   */
  public List<String> recentUrls;
  /**
   * Overwritten by every init call. finishTask reads it together with stopped.
   */
  public int mode;
  /**
   * Set by the first init and cleared by destroy.
   */
  public static DownloadManager instance;
  public ClipboardManager clipboard;
  public ClipboardManager.OnPrimaryClipChangedListener clipListener;

  /**
   * Replaced as a whole on each suggestDownloads call.
   */
  public List<TaskInfo> suggestions;
  /**
   * When non-null, this must be a DownloadTaskRunner, because showLoginRequiredDialog and
   * suggestDownloads cast it to that type.
   */
  public DownloadCallback listener;
  public static int nextNotificationId = 32;
  public QueueObserver observer;
  public long lastClipHandledAt = 0L;

  /**
   * Construction has side effects: it registers a clipboard listener and submits work to the
   * executor right away. Callers should therefore go through init so only one instance registers.
   */
  public DownloadManager(Context context) {
    this.context = context;
    this.recentUrls = new ArrayList<>();
    this.clipListener  = new ClipboardWatcher(this);
    this.currentUrl = "";
    executor = Executors.newSingleThreadExecutor(DaemonThreadFactory2.INSTANCE);
    queue = new LinkedBlockingQueue<>();
    lock = new Object();
    paused = false;
    stopped = false;

    // destroy removes the same clipListener from this manager, so the listener reference must stay
    // unchanged for the manager's lifetime.
    this.clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    clipboard.addPrimaryClipChangedListener(this.clipListener);

    stopped = false;
    // This is the first DispatchRunnable. restartExecutor submits another one with the same code 1
    // after a stop.
    executor.execute(new DispatchRunnable(this, 1));
  }

  /**
   * After destroy, or before init, this throws IllegalArgumentException instead of returning null.
   * Callers that can run in either of those windows should check isInitialized first.
   */
  public static synchronized DownloadManager getInstance() {
    DownloadManager current = instance;
    if (current == null) {
      throw new IllegalArgumentException(DownloadManager.class.getSimpleName()
              + " instance is null. You need to initialize it first.");
    }

    return current;
  }

  /**
   * Only the first call creates the manager and fixes its context; every call updates mode. For
   * example, init(a, 0) followed by init(b, 1) keeps the manager built on a but sets its mode to
   * 1.
   */
  public static synchronized void init(Context context, int mode) {
    if (instance == null) {
      instance = new DownloadManager(context);
    }

    instance.mode = mode;
  }

  /**
   * Reads instance without the class lock, so a concurrent init or destroy may not be reflected
   * yet.
   */
  public static boolean isInitialized() {
    return instance != null;
  }

  /**
   * Clears the singleton first so getInstance fails from here on, then marks the manager stopped
   * and flags the current task as cancelled. shutdown only stops new work from being accepted, so
   * a download already running ends when saveMedia next sees the cancel state.
   */
  public void destroy() {
    instance = null;
    stopped = true;
    cancel();

    this.clipboard.removePrimaryClipChangedListener(clipListener);
    executor.shutdown();
  }

  /**
   * Reports whether the task has at least one registered listener.
   */
  public final boolean hasDownloadCallbacks(DownloadTask task) {
    return !task.listeners.isEmpty();
  }

  /**
   * Returns all the downloads in the queue in order.
   *
   * @return the list of downloads that will be executed
   */
  public List<DownloadTask> getQueuedTasks() {
    // Returns a snapshot copy, so editing the list does not change the queue.
    return new ArrayList<>(queue);
  }

  /**
   * Adds a new download task to the download queue.
   *
   * @param task the new download task
   */
  public void enqueue(DownloadTask task) {
    // A null task is ignored without any message to the user.
    if (task == null) {
      return; // Avoid NullPointerExceptions when adding a null task to the queue.
    }

    // A task whose url is the one running right now is never queued. Instead, UiRunnable code 0 is
    // posted to the main thread.
    if(task.url.equals(currentUrl)){
      new Handler(Looper.getMainLooper()).post(new UiRunnable(this, 0));
      return;
    }

    try {

      // Once destroy or a stop has set stopped, queuing brings the executor back before the task
      // is added.
      if(stopped){
        restartExecutor();
      }

      // contains relies on DownloadTask.equals. An equal task that is already waiting is reported
      // with a toast instead of being added a second time.
      boolean isAlreadyInQueue = queue.contains(task);

      if(!isAlreadyInQueue){
        // Add to the queue
        queue.put(task);
        // Every newly queued task gets state 7 at this point.
        task.state = 7;

        if (observer != null) {
          // The DispatchRunnable with code 0 is posted only while an observer is attached.
          new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 0));
        }
      }

      if (isAlreadyInQueue) {
          // Toast is shown from the calling thread, so this method needs a thread with a Looper,
          // such as the main thread, whenever the duplicate branch can be reached.
          Toast.makeText(context.getApplicationContext(), context.getString(R.string.post_in_queue_message
                  , getPostTypeLabel(task)),
                  Toast.LENGTH_SHORT)
                  .show();
      } else {
        String postUrl = task.url;
        // Keeps the history at no more than 50 distinct urls. When 50 are already stored, the new
        // url is appended and index 0 is dropped, so the size goes 50, 51, then back to 50.
        if(!recentUrls.contains(postUrl)){
          if(recentUrls.size() >= 50){
            recentUrls.add(postUrl);
            recentUrls.remove(0);
          }else{
            recentUrls.add(postUrl);
          }
        }

        // Recording runs off the caller's thread on the shared background executor, with
        // RecordRunnable code 0.
        BackgroundExecutor.getInstance().executor.execute(new RecordRunnable(this, task, 0));
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds a new download task to the download queue.
   *
   * @param task the new download task
   * @param runNow <code>true</code> to queue the task even when its url is the one being downloaded
   */
  public void enqueue(DownloadTask task, boolean runNow) {
    if (task == null) {
      return;
    }

    // The url is rejected only when it matches the running one and runNow is false.
    if(task.url.equals(currentUrl) && !runNow){
      new Handler(Looper.getMainLooper()).post(new UiRunnable(this, 3));

      return;
    }

    try {
      if(stopped){
        restartExecutor();
      }

      boolean isAlreadyInQueue = queue.contains(task);

      if(!isAlreadyInQueue){
        queue.put(task);
        task.state = 7;

        if (observer != null) {
          new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 4));
        }
      }

      if (isAlreadyInQueue) {
        Toast.makeText(context.getApplicationContext(), context.getString(R.string.post_in_queue_message
                        , getPostTypeLabel(task)),
                Toast.LENGTH_SHORT)
                .show();

      } else {
        // Only tasks that were newly added reach this runnable. Duplicates stop at the toast
        // above.
        BackgroundExecutor.getInstance().executor.execute(new StatusRunnable(this, task, 1));
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Picks the task class from the media type of the extracted url. Type 12 gives an avatar task, 1
   * or 11 a post task, 5 a story task with its story media id, and 8 a media task with its
   * highlight media id. Any other type returns null, which enqueue then ignores.
   */
  public DownloadTask createTask(String link, DownloadTask.DownloadListener downloadListener) {
    String url = MediaUtil.extractUrl(link);
    int mediaType = MediaUtil.getMediaType(url);
    boolean thumbnail;
    // The marker is looked for in the original link but removed from the extracted url, and the
    // media type was already read before the removal. For example, a type-1 link ending in
    // "#Thumbnail" yields a PostDownloadTask for the url without the marker and with target type
    // 13.
    if (link.contains("#Thumbnail")) {
      url = url.replace("#Thumbnail", "");
      thumbnail = true;
    } else {
      thumbnail = false;
    }

    DownloadTask task = null;
    if (mediaType == 12) {
      task = new AvatarDownloadTask(url);
    } else if (mediaType == 1 || mediaType == 11) {
      task = new PostDownloadTask(url);
      // Target type 13 later turns the post into a thumbnail download in downloadPost and
      // runDownload. The value -1 keeps the media as it is.
      task.setTargetType(thumbnail ? 13 : -1);
    } else if (mediaType == 5) {
      String storyMediaId = MediaUtil.getStoryMediaId(url);
      task = new StoryDownloadTask(url, storyMediaId);
      task.setTargetType(thumbnail ? 13 : -1);
    } else if (mediaType == 8) {
      task = new MediaDownloadTask(url, MediaUtil.getHighlightMediaId(url));
      task.setTargetType(thumbnail ? 13 : -1);
    }

    // The listener is attached only when a task was built, so a null result carries no listener.
    if (task != null) {
      task.addListener(downloadListener);
    }
    return task;
  }

  @SuppressLint("SwitchIntDef")
  public final String getPostTypeLabel(DownloadTask task) {
    switch (task.type) {
      case 5:
      case 6:
      case 7:
        return context.getString(R.string.story_type);
      case 8:
      case 9:
      case 10:
        return context.getString(R.string.highlight_type);
      case 11:
        return context.getString(R.string.video_type);
      case 12:
      case 13:
        return context.getString(R.string.photo_type);
      default:
        return context.getString(R.string.general_post_type);
    }
  }

  /**
   * Cancels the current download task.
   */
  public void cancel() {
    // cancel stops nothing by itself. It sets state 4, and the download actually stops when
    // saveMedia, or a multi-item loop, next reads that state and throws with code 5. It also
    // clears paused and wakes waiters, so a paused task can observe the cancel.
    synchronized (lock) {
      if (this.currentTask != null) {
        this.currentTask.state = 4;
      }

      this.paused = false;
      lock.notifyAll();
    }
  }

  /**
   * Moves the current download operation to the first position in the queue.
   */
  public void moveCurrentToFront() {
    // currentTask must be non-null here, because LinkedBlockingQueue.put rejects null with a
    // NullPointerException.
    synchronized (lock) {
      paused = false;

      /*
        Copy the content of this.queue into a new queue, in order to retain the order of the
        items in the queue.
       */
      LinkedBlockingQueue<DownloadTask> newTaskList = new LinkedBlockingQueue<>();
      try {
        newTaskList.put(this.currentTask);
        for (DownloadTask task : this.queue) {
          // Any queued entry equal to the current task is skipped, so the current task appears
          // only once, at the head. All other entries keep their relative order.
          if(!newTaskList.contains(task)){
            newTaskList.put(task);
          }
        }

        // Replacing the reference, instead of editing the old queue, means code iterating the old
        // object does not see the new order.
        queue = newTaskList;
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      lock.notifyAll();
    }
  }

  /**
   * Does nothing when the item or its owner is null. Otherwise a TaskRunnable for the item runs on
   * the shared background executor, separate from the download thread.
   */
  public final void handleOwner(final DownloadItem task) {
    if (task != null && task.owner != null) {
      BackgroundExecutor.getInstance().executor
              .execute(new TaskRunnable(this, task));
    }
  }

  /**
   * Does nothing without a listener. The login task is posted to the main thread with the listener
   * cast to DownloadTaskRunner.
   */
  public final void showLoginRequiredDialog() {
    if (this.listener != null) {
      DownloadTaskRunner runner = (DownloadTaskRunner) this.listener;
      new Handler(Looper.getMainLooper()).post(new LoginRequiredTask(runner));
    }
  }

  /**
   * Listeners are called on whichever thread runs the download, not on the main thread.
   */
  public final void notifyStarted(DownloadTask task) {
    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onDownloadStarted(task);
    }
  }

  /**
   * start is the byte count already in a partial file from an earlier attempt, and count is this
   * response's length, so the percentage covers the whole file. For example, with start 400, count
   * 600 and read 300, the result is (700 * 100) / 1000 = 70. The long division happens before the
   * cast to int.
   */
  public final void updateProgress(DownloadTask task, long read, long count, boolean done, long start) {
    task.progress = (int) (((read + start) * 100) / (count + start));
    for (DownloadTask.DownloadListener listener : task.listeners) {
      // Notify the new progress (including the new status).
      listener.onProgressChanged(task.progress, done, task);
    }
  }

  public final void finishTask(DownloadTask task) {
    // In mode 1 after a stop, only tasks in state 1 or 2 are finished. Any other state returns at
    // once, so downloading, currentUrl and onFinished are all left untouched.
    if (mode == 1 && stopped) {
      int state = task.state;
      if (state != 1 && state != 2) {
        return;
      }
    }

    this.downloading = false;

    Looper myLooper = Looper.myLooper();
    Looper mainLooper = Looper.getMainLooper();

    // State 2 removes the unfinished-task row for this url. State 5 inserts one, keeping its type
    // and state. Other states leave the table unchanged unless they are state 3.
    if (task.state == 2) {
      AppDatabase.getDatabase(context).unfinishedTaskDao()
              .deleteByUrl(task.url);
    } else if (task.state == 5) {
      AppDatabase.getDatabase(context).unfinishedTaskDao().insert(
              new DownloadEntry(task.url, task.type, task.state, false));
    } else if (task.state == 3) {
      // For state 3, the failed task's row is removed, listeners receive onError with no
      // exception, and RecordRunnable code 1 is posted to the main thread.
      AppDatabase.getDatabase(context).unfinishedTaskDao()
              .deleteByUrl(task.url);

      for (DownloadTask.DownloadListener listener : task.listeners) {
          listener.onError(task, null);
      }
      new Handler(Looper.getMainLooper()).post(
              new RecordRunnable(this, task, 1));
    }

    // Clearing the url lets enqueue accept this url again. It happens before onFinished, so
    // listeners can requeue from inside that callback.
    this.currentUrl = "";

    // onFinished is sent for every finished task, whatever its state, and serves as the
    // listeners' end signal.
    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onFinished(task);
    }
  }

  public final void handleError(final DownloadTask task, JSONException e, String message) {
    // The task is marked failed before the null check. With a null message it stays failed but
    // returns without an error code, a crash report or finishTask.
    task.state = 3;

    if (message == null) {
      return; // Avoid NullPointerExceptions.
    }

    // Maps the message to an error code. Substring matches come first and exact matches after
    // them. For example, "SSL handshake aborted: timeout" gives 0, a bare "{}" gives 2, and an
    // unrecognised message falls through to 4.
    if (message.contains("invalid query_hash")) {
      task.errorCode = 1;
    } else if (message.contains("SSL handshake aborted") || message.contains("Connection reset by peer")) {
      task.errorCode = 0;
    } else if (message.equals("{}")) {
      task.errorCode = 2;
    } else if (message.equals("Connection closed by peer")) {
      task.errorCode = 3;
    } else {
      task.errorCode = 4;
    }

    e.getMessage();

    // Report the error.
    FirebaseCrashlytics.getInstance().recordException(e);

    // Finish the download.
    finishTask(task);
  }

  @SuppressLint("SwitchIntDef")
  public final void runDownload(DownloadTask task) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, DownloadException {
    DownloadItem post = task.post;

    if (post == null) {
      // A task reaches this method without a resolved post only on a bad path, and the error code
      // 2 marks that case.
      throw new DownloadException("Post with url " + task.url + " is null", 2);
    }

    ResponseBody responseBody;
    File file;

    switch (post.type) {
      case 0:
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 3));
        break;

      case 4:
        notifyStarted(task);

        // Type 4 is assumed to carry a FormattedDownloadItem. Any other class here throws
        // ClassCastException.
        FormattedDownloadItem formatted = (FormattedDownloadItem) task.post;

        try {
          for (DownloadTask.DownloadListener listener : task.listeners) {
            listener.onItemAdded(formatted);
          }
        } catch (NullPointerException e) {
          e.printStackTrace();
          FirebaseCrashlytics.getInstance().recordException(e);
        }

        file = MediaStoreHelper.getTempFile(formatted, context);

        try {
          SavedPost savedPost;

          // With no temporary file, the whole resource is streamed. With one present, a range
          // request asks for the bytes after its current length and task.resume is set, so
          // saveMedia appends instead of overwriting. When the server honours the range, the
          // SavedPost size is the remaining length, not the full one.
          if (!file.exists()) {
            responseBody = InstagramHttp.openStream(formatted.url);

            savedPost = new SavedPost(
                    formatted.id,
                    file.getName(), file.getAbsolutePath(), formatted.postUrl,
                    responseBody.contentLength(),
                    System.currentTimeMillis(), formatted.type, MediaTypeMapper.mapSharedType(formatted),
                    formatted.owner.userId,
                    formatted.owner.username, formatted.owner.profilePicUrl, null, null, formatted.caption);
          } else {
            // Resume the download from the size of the partial file.
            task.resume = true;
            responseBody = InstagramHttp.openRangeStream(formatted.url, true, file.length());

            savedPost = new SavedPost(
                    formatted.id,
                    file.getName(), file.getAbsolutePath(), formatted.postUrl,
                    responseBody.contentLength(),
                    System.currentTimeMillis(), formatted.type, MediaTypeMapper.mapSharedType(formatted),
                    formatted.owner.userId,
                    formatted.owner.username, formatted.owner.profilePicUrl, null, null, formatted.caption);
          }

          // Source listeners hear about the owner only after the stream has opened, so a failed
          // connection never announces it.
          notifySourceChanged(formatted, task);
          saveMedia(responseBody, file, savedPost, task);
        } catch (IOException e) {
          e.printStackTrace();
          throw new DownloadException("IOException: Failed to download post", 3);
        }
        break;

      // Works like the type-4 branch but with a MediaListDownloadItem. Here a listener's
      // NullPointerException is only printed, not reported.
      case 7:
      case 10:
        notifyStarted(task);

        MediaListDownloadItem mediaItem = (MediaListDownloadItem) task.post;

        try {
          for (DownloadTask.DownloadListener listener : task.listeners) {
            listener.onItemAdded(mediaItem);
          }
        } catch (NullPointerException e) {
          e.printStackTrace();
        }

        file = MediaStoreHelper.getTempFile(mediaItem, context);

        try {
          SavedPost savedPost;

          if (file.exists()) {
            // Resume the download from the size of the partial file.
            task.resume = true;
            responseBody = InstagramHttp.openRangeStream(mediaItem.url, true, file.length());

            savedPost = new SavedPost(
                    mediaItem.id,
                    file.getName(), file.getAbsolutePath(), mediaItem.postUrl,
                    responseBody.contentLength(),
                    System.currentTimeMillis(), mediaItem.type, MediaTypeMapper.mapSharedType(mediaItem),
                    mediaItem.owner.userId,
                    mediaItem.owner.username, mediaItem.owner.profilePicUrl, null, null, mediaItem.caption);
            notifySourceChanged(mediaItem, task);
          } else {
            responseBody = InstagramHttp.openStream(mediaItem.url);

            savedPost = new SavedPost(
                    mediaItem.id,
                    file.getName(), file.getAbsolutePath(), mediaItem.postUrl,
                    responseBody.contentLength(),
                    System.currentTimeMillis(), mediaItem.type, MediaTypeMapper.mapSharedType(mediaItem),
                    mediaItem.owner.userId,
                    mediaItem.owner.username, mediaItem.owner.profilePicUrl, null, null, mediaItem.caption);
            notifySourceChanged(mediaItem, task);
          }

          saveMedia(responseBody, file, savedPost, task);
        } catch (IOException e) {
          e.printStackTrace();
          throw new DownloadException("IOException: Failed to download post", 3);
        }
        break;

      // Each carousel item is downloaded in turn. Listeners get one onItemAdded for the whole
      // list, then onProgress for each item, so a three-item list reports 1/3, 2/3 and 3/3.
      case 3:
        notifyStarted(task);

        MultiDownloadItem mediaList;
        mediaList = (MultiDownloadItem) task.post;

        for (DownloadTask.DownloadListener listener : task.listeners) {
          listener.onItemAdded(mediaList);
        }

        // Between carousel items, cancel and pause are checked on top of the per-buffer check in
        // saveMedia. Items saved before the exit stay saved. Each item opens a fresh stream with
        // no range resume.
        for (int i = 0; i < mediaList.items.length; i++) {
          if (task.state == 4 || paused) {
            // Exit the download as saveMedia does when it has been cancelled or paused.
            throw new DownloadException(paused ? "Download Paused by user" : "Download Canceled by user", paused ? 6 : 5);
          }

          DownloadItem media = mediaList.items[i];

          // Set again for every item because the flag is shared and can be cleared between items.
          downloading = true;

          for (DownloadTask.DownloadListener listener : task.listeners) {
            listener.onProgress(task, i + 1, mediaList.items.length);
          }

          try {
            responseBody = InstagramHttp.openStream(media.url);

            for (DownloadTask.DownloadListener listener : task.listeners) {
              // Progress is reset to 0 before each item, so the per-byte percentage restarts for
              // every file.
              listener.onProgressChanged(0, false, task);
            }

            file = MediaStoreHelper.getTempFile(media, context);

            SavedPost savedPost;

            // The first item's row carries the list's id and type, so the carousel is stored under
            // its first file. Later items keep their own id and type and pass the list id in the
            // argument that the first item leaves null.
            if (i == 0) {
              savedPost = new SavedPost(
                      mediaList.id,
                      file.getName(), file.getAbsolutePath(),
                      mediaList.postUrl, responseBody.contentLength(),
                      System.currentTimeMillis(), mediaList.type,
                      MediaTypeMapper.mapSharedType(media),
                      media.owner.userId,
                      media.owner.username, media.owner.profilePicUrl, null, null, media.caption);
            } else {
              savedPost = new SavedPost(
                      media.id,
                      file.getName(), file.getAbsolutePath(),
                      media.postUrl, responseBody.contentLength(),
                      System.currentTimeMillis(), media.type, MediaTypeMapper.mapSharedType(media),
                      media.owner.userId,
                      media.owner.username, media.owner.profilePicUrl, null, mediaList.id, media.caption);
            }

            notifySourceChanged(media, task);
            saveMedia(responseBody, file, savedPost, task);
          } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException("IOException: Failed to download post", 3);
          }
        }
        break;

      // Single-file types. Type 13 is first rewritten into a plain image download of the post's
      // thumbnail.
      case 2:
      case 6:
      case 9:
      case 12:
      case 13:
        notifyStarted(task);

        if (task.post.type == 13) {
          // Download the thumbnail of the post as an image.
          String thumbnailUrl = null;
          if (task.post instanceof FormattedDownloadItem videoItem) {
            thumbnailUrl = videoItem.thumbnailUrl;
          } else if(task.post instanceof MediaListDownloadItem listItem){
            thumbnailUrl = listItem.thumbnailUrl;
          }
          // The rewrite changes the shared post in place. For example, id "123" becomes
          // "123#Thumbnail" with type 2, which keeps the thumbnail apart from the full media in
          // file names, and a later run of the same post sees type 2.
          task.post.id = task.post.id + "#Thumbnail";
          task.post.type = 2;
          task.post.url = thumbnailUrl;
        }

        String postUrl = task.post.url;

        // A missing url, including a thumbnail rewrite on a class that has no thumbnail, ends with
        // code 8 before any listener hears about the item.
        if (postUrl == null) {
          throw new DownloadException("Post is null " + task.post.postUrl, 8);
        }

        for (DownloadTask.DownloadListener listener : task.listeners) {
          listener.onItemAdded(task.post);
        }

        try {
          // This branch never sends a range request, but saveMedia still appends whenever
          // task.resume is already set.
          responseBody = InstagramHttp.openStream(postUrl);

          file = MediaStoreHelper.getTempFile(task.post, context);
          SavedPost savedPost = new SavedPost(
                  task.post.id,
                  file.getName(),
                  file.getAbsolutePath(),
                  task.post.postUrl, responseBody.contentLength(),
                  System.currentTimeMillis(), task.post.type, MediaTypeMapper.mapSharedType(task.post),
                  task.post.owner.userId,
                  task.post.owner.username, task.post.owner.profilePicUrl, null, null, task.post.caption);

          notifySourceChanged(task.post, task);
          saveMedia(responseBody, file, savedPost, task);
        } catch (IOException e) {
          e.printStackTrace();
          throw new DownloadException("IOException: Failed to download post", 3);
        }
        break;

      default:
    }
  }

  /**
   * Downloads every entry of task.items in order, one fresh stream per item. task.items must be
   * set beforehand, as the story and highlight methods do.
   */
  public final void downloadMultiItems(DownloadTask task) throws KeyManagementException,
          KeyStoreException, NoSuchAlgorithmException,
          NoSuchProviderException, DownloadException {
    notifyStarted(task);

    // The first item is read before the loop, so a list with none ends as not found.
    DownloadItem[] downloadItem = task.items;
    if (downloadItem.length == 0) {
      throw new DownloadException("Post is null for url " + task.url, 8);
    }

    // Before the loop, listeners see the first item and 1 of n. The loop then repeats that call
    // for i = 0, so a two-item list reports 1/2, 1/2 and then 2/2.
    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onItemAdded(downloadItem[0]);
      listener.onProgress(task, 1, downloadItem.length);
    }

    for (int i = 0; i < downloadItem.length; i++) {
      DownloadItem media = downloadItem[i];

      // Items saved before a cancel or pause stay saved. The throw only skips the remaining items.
      if (task.state == 4 || paused) {
        // Exit the download as saveMedia does when it has been cancelled or paused.
        throw new DownloadException(paused ? "Download Paused by user" : "Download Canceled by user", paused ? 6 : 5);
      }

      for (DownloadTask.DownloadListener listener : task.listeners) {
        // Every call passes the first item again, while the progress counts the current one.
        listener.onItemAdded(downloadItem[0]);
        listener.onProgress(task, i + 1, downloadItem.length);
      }

      try {
        ResponseBody responseBody = InstagramHttp.openStream(media.url);

        for (DownloadTask.DownloadListener listener : task.listeners) {
          listener.onProgressChanged(0, false, task);
        }

        // Each item gets its own temporary file from the helper, so items do not overwrite each
        // other's partial data.
        File file = MediaStoreHelper.getTempFile(media, context);

        SavedPost savedPost = new SavedPost(
                media.id,
                file.getName(), file.getAbsolutePath(),
                media.postUrl, responseBody.contentLength(),
                System.currentTimeMillis(), media.type, MediaTypeMapper.mapSharedType(media),
                media.owner.userId,
                media.owner.username, media.owner.profilePicUrl, null, null, media.caption);

        notifySourceChanged(media, task);
        saveMedia(responseBody, file, savedPost, task);
      } catch (IOException e) {
        e.printStackTrace();
        // Unlike runDownload, this path marks the task failed before it throws.
        task.state = 3;
        throw new DownloadException("IOException: Failed to download post", 3);
      }
    }
  }

  public final void saveMedia(ResponseBody responseBody, File file, SavedPost savedPost, DownloadTask task)
          throws DownloadException {
    // When the folder can neither be found nor created, the problem is only reported and the
    // method continues. The writes further down then fail and leave saved false.
    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    File quistaDir = new File(storageDir, "Quista");
    quistaDir.getAbsolutePath();
    if (!quistaDir.exists() && !quistaDir.mkdirs()) {
      FirebaseCrashlytics.getInstance().recordException(
              new Exception("Failed to create Quista Directory in getPostSavePath\nFolder = " + quistaDir.getAbsolutePath())
      );
    }

    File newFile;
    // Names the destination from the row. Types 4, 7 and 10, or status 4, give a video name. Type
    // 12 gives one avatar file per user, which is replaced on each save. Anything else gives an
    // image name. For example, username "alice", id "99" and type 2 give "alice_99_2_IMG.jpg".
    if (savedPost.type == 4
            || savedPost.type == 7
            || savedPost.status == 4
            || savedPost.type == 10) {
      newFile = new File(quistaDir, savedPost.username + "_" + savedPost.id + "_" + savedPost.type + "_VID.mp4");
    } else if (savedPost.type == 12) {
      newFile = new File(quistaDir, savedPost.username + ".jpg");
    } else {
      newFile = new File(quistaDir, savedPost.username + "_" + savedPost.id + "_" + savedPost.type + "_IMG.jpg");
    }

    boolean alreadySaved;

    // From Android Q on, any MediaStore entry with this name counts as saved, whatever its size.
    // Below Q, the existing file must match the response length exactly, so a 4000-byte file
    // against 5000 announced bytes is downloaded again.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      responseBody.contentLength();
      alreadySaved = MediaStoreHelper.findMediaUri(newFile, context) != null;
    } else if (newFile.exists() && newFile.length() == responseBody.contentLength()) {
      file.getName();
      alreadySaved = true;
    } else {
      alreadySaved = false;
    }

    boolean saved = alreadySaved;

    if (!alreadySaved) {
      // No file has been already downloaded with this name.
      // Download the media into the temporary file first.
      boolean completed = false;

      try {
        // Any bytes already in the temporary file feed the progress offset. FileOutputStream
        // appends only when task.resume is true and otherwise truncates the file.
        long previousFileSize = file.exists() ? file.length() : 0L;
        OutputStream outputStream = new FileOutputStream(file, task.resume);
        InputStream inputStream = null;

        try {
          byte[] data = new byte[8192];
          long count = responseBody.contentLength();
          inputStream = responseBody.byteStream();
          long read = 0L;

          // Start reading.
          while (true) {
            // The cancel check reads this.currentTask, not the task parameter. It turns state 4
            // into 3 and throws code 5 before the next read, while a pause throws code 6 and
            // leaves the state alone.
            DownloadTask current = this.currentTask;
            if (current != null && current.state == 4) {
              current.state = 3;
              throw new DownloadException("Download Canceled by user", 5);
            }

            if (paused) {
              throw new DownloadException("Download Paused by user", 6);
            }

            int c = inputStream.read(data);

            // Progress is reported before the end-of-stream check, so the last call, made with c
            // == -1, is the one that carries done = true.
            updateProgress(task, read, count, c == -1, previousFileSize);

            if (c == -1) {
              break;
            }

            read += c;
            outputStream.write(data, 0, c);
          }

          // Only bytes from this response are compared with contentLength. For example, reads of
          // 8192 and 1808 match a length of 10000, while a response whose length is unknown (-1)
          // can never match and fails with code 3.
          if (read != count) {
            task.state = 3;
            throw new DownloadException("File was not fully downloaded", 3);
          }

          outputStream.flush();

          // The temporary file is scanned only after a complete, flushed write. The finally block
          // below closes the response and both streams on every exit.
          MediaStoreHelper.scanFile(file, context);

          completed = true;
        } catch (IOException e) {
          // A read or write IOException is absorbed here. The task becomes failed and completed
          // stays false, so no exception reaches the caller and the notice at the end of the
          // method is posted instead.
          e.printStackTrace();
          task.state = 3;
        } finally {
          try {
            if (responseBody != null) {
              responseBody.close();
            }

            if (inputStream != null) {
              inputStream.close();
            }

            outputStream.close();
          } catch (IOException e) {
            completed = false;
            task.state = 3;
          }
        }
      } catch (IOException e) {
        // Reached when the temporary file cannot be opened. The state is set to failed and the
        // copy below is skipped.
        task.state = 3;
      }

      // From here on, saved depends only on the copy below, because alreadySaved was false.
      saved = false;

      if (completed) {
        // Copy the temporary file into the public folder.
        boolean savedFileToStorage = false;
        OutputStream outputStream;

        try {
          // From Android Q on, the copy goes through a MediaStore output stream. Earlier versions
          // write straight to the DCIM path. If opening fails, the stream is null and nothing is
          // saved.
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            outputStream = MediaStoreHelper.openGalleryOutputStream(newFile.getName(), savedPost, context);
          } else {
            outputStream = new FileOutputStream(newFile);
          }
        } catch (IOException e) {
          outputStream = null;
        }

        if (outputStream != null) {
          InputStream inputStream = null;

          try {
            byte[] data = new byte[4096];
            int count;

            inputStream = new FileInputStream(file);

            while ((count = inputStream.read(data)) != -1) {
              outputStream.write(data, 0, count);
            }

            outputStream.flush();
            file.getAbsolutePath();
            newFile.getAbsolutePath();
            MediaStoreHelper.scanFile(newFile, context);
            savedFileToStorage = true;
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            try {
              if (inputStream != null) {
                inputStream.close();
              }

              outputStream.close();
            } catch (IOException e) {
              savedFileToStorage = false;
            }
          }
        }

        saved = savedFileToStorage;

        if (savedFileToStorage) {
          // The temporary file is deleted only after a successful copy. A failed copy keeps it, so
          // the next attempt can resume with a range request.
          file.delete();

          file.toString();
        }
      }
    } else {
      // An already saved file is not read, so its response is closed here.
      responseBody.close();
    }
    // The row always points at the public destination, even when nothing was saved. It is inserted
    // only when saved is true.
    savedPost.fileName = newFile.getName();
    savedPost.fullPath = newFile.getAbsolutePath();
    if (saved) {
      AppDatabase.getDatabase(context).postDao().insert(savedPost);
    }

    // Download Ended. Notify the listeners to end the operation and handle the result.
    if (saved) {
      // A file that was already present was never read, so listeners would not otherwise see 100
      // and done.
      if (alreadySaved) {
        for (DownloadTask.DownloadListener listener : task.listeners) {
          listener.onProgressChanged(100, true, task);
        }
      }
      for (DownloadTask.DownloadListener listener : task.listeners) {
        // Listeners receive the temporary file, which may already be deleted, and a response that
        // is already closed. They should use savedPost.fullPath, not these objects.
        listener.onComplete(savedPost, file, responseBody);
      }
    } else if (task.state != 5) {
      new Handler(Looper.getMainLooper()).post(
              new UiRunnable(this, 2));
    }
  }

  /**
   * item.owner is passed on as it is, and can be null.
   */
  public final void notifySourceChanged(DownloadItem item, DownloadTask task) {
    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onSourceChanged(item.owner);
    }
  }

  /**
   * Setting currentUrl here is what makes enqueue refuse this url until finishTask clears it.
   */
  public final void beginTask(DownloadTask task) {
    this.downloading = true;
    this.currentUrl = task.url;

    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onStarted();
    }
  }

  /**
   * Builds the TaskInfo suggestions for an item and replaces this.suggestions with them. One media
   * type can meet several conditions: type 7 adds thumbnail and story suggestions, and type 10
   * adds highlight and thumbnail ones. The profile-picture suggestion is checked last for every
   * type.
   */
  public final void suggestDownloads(DownloadItem item, String response, int mediaType) {
    ArrayList<TaskInfo> downloadSuggestions = new ArrayList<>();

    if (mediaType == 8
            || mediaType == 9
            || mediaType == 10) {
      int m;

      try {
        DownloadItem[] highlights = InstagramMediaParser.parseItems(response, item.postUrl);

        m = highlights.length;
      } catch (JSONException e) {
        e.printStackTrace();
        // -1 marks a parse failure, so no highlight suggestion is added.
        m = -1;
      }

      // Only lists with more than one item are suggested, because a single item is the one already
      // being downloaded.
      if (m > 1) {
        String text = context.getString(R.string.highlight_download_suggestion_text
                , item.owner.username, m);
          // Removes the literal "story_media_id" text from the post url before the url is stored
          // as a code-0 suggestion.
          TaskInfo task = new TaskInfo(text, item.postUrl.replace("story_media_id", ""), 0);
          downloadSuggestions.add(task);
      }
    }

    if (mediaType == 11
            || mediaType == 4
            || mediaType == 7
            || mediaType == 10) {
        String text = context.getString(R.string.thumbnail_download_suggestion_text);
        TaskInfo task = new TaskInfo(text, item.postUrl, 3);
        downloadSuggestions.add(task);
    }

    if (mediaType == 5
            || mediaType == 6
            || mediaType == 7) {
      int m = -1;

      try {
        DownloadItem[] highlights = InstagramMediaParser.parseItems(response, item.postUrl);

        m = highlights.length;
      } catch (JSONException e) {
        e.printStackTrace();
      }

      if (m > 1) {
        String text = context.getString(R.string.stories_download_suggestion_text
                , item.owner.username, m);
        // Story suggestions point at the user's stories page with code 1. The shared-post
        // suggestion below uses code 4 and holds the whole url list.
        String url = "https://instagram.com/stories/" + item.owner.username;
        TaskInfo task = new TaskInfo(text, url, 1);
        downloadSuggestions.add(task);
      }

      // Suggest the shared post to be downloaded
      ArrayList<String> postsToBeDownloaded = getSharedPostUrls(item);

      if (postsToBeDownloaded != null) {
        String text = context.getString(R.string.story_shared_post_download_suggestion_text);
        TaskInfo task = new TaskInfo(text, postsToBeDownloaded, 4);
        downloadSuggestions.add(task);
      }
    }

    // Same shape as the profile url that downloadProfilePicture builds. It is compared with
    // item.postUrl exactly, so a profile download does not suggest itself only when the two
    // strings match.
    String url = "https://www.instagram.com/" + item.owner.username + "/?__a=1";

    Context context = this.context;

    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    File quistaDir = new File(storageDir, "Quista");
    quistaDir.getAbsolutePath();
    if (!quistaDir.exists() && !quistaDir.mkdirs()) {
      FirebaseCrashlytics.getInstance().recordException(
              new Exception("Failed to create Quista Directory in getPostSavePath\nFolder = " + quistaDir.getAbsolutePath())
      );
    }

    // Uses the same folder and the same username.jpg name as saveMedia for type 12, so an avatar
    // saved there suppresses this suggestion.
    File savedFile = new File(quistaDir, item.owner.username + ".jpg");
    boolean alreadySaved;

    // Below Android Q, presence alone counts here, with no size check as saveMedia does.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      savedFile.length();
      alreadySaved = MediaStoreHelper.findMediaUri(savedFile, context) != null;
    } else {
      alreadySaved = savedFile.exists();
    }

    if (!alreadySaved && !item.postUrl.equals(url)) {
      String text = context.getString(R.string.profile_image_download_suggestion_text
              , item.owner.username);
        TaskInfo task = new TaskInfo(text, url, 2);
        downloadSuggestions.add(task);
    }

    this.suggestions = downloadSuggestions;

    // Suggestions are posted to the main thread only when a listener exists. this.suggestions is
    // updated either way.
    if (this.listener != null) {
      // Post the suggestions on the main thread.
      new Handler(Looper.getMainLooper()).post(
              new TaskRunnable((DownloadTaskRunner) this.listener, downloadSuggestions));
    }
  }

  /**
   * Resolves a highlight link to its numeric id, queries the stories endpoint for it, then
   * downloads either the matching item or all items. A malformed task url returns without
   * finishTask, so currentUrl keeps this url.
   */
  public final void downloadHighlights(MediaDownloadTask task) throws
          KeyManagementException,
          KeyStoreException, NoSuchAlgorithmException,
          NoSuchProviderException, JSONException, DownloadException {
    task.state = 0;
    beginTask(task);
    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onDownloadStarted(task);
    }

    URL url;

    try {
      url = new URL(task.url);
    } catch (MalformedURLException e) {
      task.state = 3;
      for (DownloadTask.DownloadListener listener : task.listeners) {
        // The url is malformed. Exit the operation.
        listener.onError(task, e);
      }

      task.state = 3;

      // Exit the running operation.
      return;
    }

    // State 1 is set only after the url parses, so a malformed url leaves the task failed.
    task.state = 1;

    String highlight_url;

    // Sends the session cookie with browser-like headers. The same block is rebuilt for every
    // request in this class.
    Request.Builder builder = new Request.Builder();
    builder.url(url);
    builder.addHeader("cookie", InstagramHttp.getCookieHeader());
    builder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s)"
                    + " AppleWebKit/535.19 (KHTML, like Gecko)"
                    + " Chrome/89.0.4389.90 Mobile Safari/535.19"
            , Build.VERSION.RELEASE, Build.MODEL, Build.ID));
    builder.addHeader("Accept-Encoding", "gzip, deflate");
    builder.addHeader("Accept-Language", "en-US,en;q=0.8");
    builder.addHeader("Connection", "keep-alive");
    builder.addHeader("Host", "www.instagram.com");
    builder.addHeader("Origin", "https://www.instagram.com");
    builder.addHeader("Referer", "https://www.instagram.com");
    builder.addHeader("X-Requested-With", "XMLHttpRequest");

    Request request = builder.build();
    // Resolve the url the highlight redirects to.
    try {
      // Only the final request URL, after OkHttp has followed redirects, is used. It supplies the
      // highlight id.
      highlight_url = HttpClientManager.getInstance().getClient().newCall(request).execute().request().url().toString();
    } catch (UnknownHostException | UnsupportedEncodingException e) {
      Log.e("h", "Error: " + e.getMessage());
      e.printStackTrace();

      highlight_url = null;
    } catch (Exception e) {
      Log.e("h", "Other Error: " + e.getMessage());
      e.printStackTrace();

      highlight_url = null;
    }

    // Any network or other failure above leaves the url null and ends with code 3.
    if (highlight_url == null) {
      throw new DownloadException("Highlight URL is null for url " + task.url, 3);
    }

    // Read the digits that follow "highlights" in the resolved url.
    char[] array = highlight_url.toCharArray();
    StringBuilder highlights_id = new StringBuilder();
    int index = 0;
    int tag = 0;

    for (int size = 10; index < array.length && size < array.length; size++, index++) {
      if (highlight_url.substring(tag, size).equals("highlights")) {
        int position = size + 1;
        if (position >= array.length) {
          break;
        }

        for (char c = array[position]; Character.isDigit(c); c = array[position]) {
          highlights_id.append(c);
          position++;

          if (position >= array.length) {
            break;
          }
        }
        break;
      }

      ++tag;
    }

    String highlightsId = highlights_id.toString();
    // The query hash comes from the shared config and must be a String, or the cast throws.
    String storyQueryHash = (String) ConfigStore.getInstance().storyQueryHash;

    // Only the highlight id slot is filled, and up to 50 items are requested.
    String storiesUrl = InstagramMediaParser.buildStoriesQueryUrl(storyQueryHash, new String[]{}, new String[]{},
            new String[]{}, new String[]{highlightsId}, false, true, 50,
            "", false);

    try {
      url = new URL(storiesUrl);
    } catch (MalformedURLException e) {
      task.state = 3;
      for (DownloadTask.DownloadListener listener : task.listeners) {
        // The url is malformed. Exit the operation.
        listener.onError(task, e);
      }

      task.state = 3;

      // This branch finishes the task, unlike the malformed-url branch above.
      finishTask(task);

      // Exit the running operation.
      return;
    }

    builder = new Request.Builder();
    builder.url(url);
    builder.addHeader("cookie", InstagramHttp.getCookieHeader());
    builder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s)"
                    + " AppleWebKit/535.19 (KHTML, like Gecko)"
                    + " Chrome/89.0.4389.90 Mobile Safari/535.19"
            , Build.VERSION.RELEASE, Build.MODEL, Build.ID));
    builder.addHeader("Accept-Encoding", "gzip, deflate");
    builder.addHeader("Accept-Language", "en-US,en;q=0.8");
    builder.addHeader("Connection", "keep-alive");
    builder.addHeader("Host", "www.instagram.com");
    builder.addHeader("Origin", "https://www.instagram.com");
    builder.addHeader("Referer", "https://www.instagram.com");
    builder.addHeader("X-Requested-With", "XMLHttpRequest");

    request = builder.build();
    // Get Media Info to download the post
    String content = null;
    try {
        // An SSL handshake failure stores its message as the content, so the code below treats
        // that text as a response and JSON parsing then fails.
        ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();

        if(body != null){
          content = body.string();
        }

    } catch (UnknownHostException | UnsupportedEncodingException e) {
      Log.e("h", e.getMessage());
      e.printStackTrace();
    } catch (SSLHandshakeException e) {
      Log.e("h", e.getMessage());
      e.printStackTrace();

      content = e.getMessage();
    } catch (IOException e) {
      e.printStackTrace();
    }

    task.response = content;

    // A missing body, or any other caught failure, ends with code 3 both as errorCode and in the
    // exception.
    if (content == null) {
      task.state = 3;
      task.errorCode = 3;
      throw new DownloadException("Null Response when connecting to " + task.url, task.errorCode);
    } else {
      task.state = 1;

      // Update the database.
      AppDatabase.getDatabase(context).unfinishedTaskDao().insert(
              new DownloadEntry(task.url, task.type, task.state, false));

      AppDatabase.getDatabase(context).unfinishedTaskDao().insert(
              new DownloadEntry(task.url, task.type, task.state, false));

      // With a media id only that item is downloaded, otherwise all the items are.
      String mediaId = task.mediaId;

      // When the task names a media id, only that item is located and downloaded. Otherwise the
      // whole list goes through downloadMultiItems, which rejects an empty list with code 8.
      if (mediaId != null && !mediaId.isEmpty()) {
        DownloadItem post_1 = InstagramMediaParser.findItem(content, mediaId, task.url);
        int suggestionType = 8;

        if (post_1 == null) {
          throw new DownloadException("Post is null for url " + task.url, 8);
        }

        task.post = post_1;

        // Target type 13 is copied onto the item so that runDownload takes the thumbnail path.
        if (task.targetType == 13) {
          post_1.type = 13;
        }

        handleOwner(post_1);
        getSharedPostUrls(post_1);

        // The suggestion type follows the item: item type 6 gives 9 and type 7 gives 10, and
        // anything else keeps 8. Type 10, for example, adds both highlight and thumbnail
        // suggestions.
        if (post_1.type == 6) {
          suggestionType = 9;
        } else if (post_1.type == 7) {
          suggestionType = 10;
        }

        suggestDownloads(post_1, content, suggestionType);
        runDownload(task);
      } else {
        DownloadItem[] mediaList = InstagramMediaParser.parseItems(content, task.url);

        task.items = mediaList;

        if (mediaList.length > 0) {
          handleOwner(mediaList[0]);
        }

        for (DownloadItem downloadItem : mediaList) {
          getSharedPostUrls(downloadItem);
        }

        downloadMultiItems(task);
      }
    }

    // State 3 can be set by saveMedia without any exception being thrown, so a task that failed
    // that way still reaches finishTask as failed rather than successful.
    if (task.state != 3) {
      // Set the task download status to SUCCESS.
      task.state = 2;
    }

    // This enqueued task is finally complete.
    finishTask(task);

    hasDownloadCallbacks(task);
  }

  /**
   * Fetches the media info of a post and downloads it.
   */
  public final void downloadPost(final PostDownloadTask task) throws KeyManagementException, KeyStoreException,
          NoSuchAlgorithmException, NoSuchProviderException, JSONException, DownloadException {
    // Fetches one post's media info by shortcode and builds a video item, an image item or a
    // carousel from the first entry of "items".
    task.state = 0;
    beginTask(task);
    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onDownloadStarted(task);
    }

    task.state = 1;

    URL url;
    String queryElement;

    String part;
    // The path part sets where the shortcode starts. For example, ".../reel/Cxyz/?igsh=1" uses
    // "/reel", and any url without "/tv/" or "/reel/" falls back to "/p".
    if (task.url.contains("/tv/")) {
      part = "/tv";
    } else if(task.url.contains("/reel/")){
      part = "/reel";
    }else {
      part = "/p";
    }

    // Extract the shortcode that follows the path part.
    char[] array = task.url.toCharArray();
    StringBuilder shortcode = new StringBuilder();
    int index = 0;
    int start = 0;

    // Slides a window the length of part. On a match it skips the character after part and
    // collects until '?', '/', a space or the end. For example, "/reel/Cxyz/" gives "Cxyz".
    for (int end = part.length(); index < array.length && end < array.length; end++, index++) {
      if (task.url.substring(start, end).equals(part)) {
        int position = end + 1;

        for (char c = array[position]; c != '?' && c != '/' && c != ' '; c = array[position]) {
          shortcode.append(c);
          position++;

          if (position >= array.length) {
            break;
          }
        }
        break;
      }

      start++;
    }

    // The query always uses the "/p/" path, whatever part was matched.
    queryElement = "https://www.instagram.com/" + "p" + "/%s/?__a=1";

    queryElement = String.format(queryElement, shortcode.toString());

    try {
      url = new URL(queryElement);
    } catch (MalformedURLException e) {
      task.state = 3;

      for (DownloadTask.DownloadListener listener : task.listeners) {
        // The url is malformed. Exit the operation.
        listener.onError(task, e);
      }

      task.state = 3;

      // Exit the running operation.
      finishTask(task);
      return;
    }

    String content = InstagramHttp.fetchPageBody(url);

    task.response = content;

    // A null body from fetchPageBody fails with code 3 before anything is written to the database.
    if (content == null) {
      task.state = 3;
      task.errorCode = 3;

      throw new DownloadException("Null Response when connecting to " + task.url, task.errorCode);
    }

    task.state = 1;

    // Update the database.
    AppDatabase.getDatabase(context).unfinishedTaskDao().insert(
            new DownloadEntry(task.url, task.type, task.state, false));

    DownloadItem post;
    // The content is parsed twice, and only entry 0 of "items" is read. mapMediaType then picks 4
    // for a video, 3 for a carousel and 2 for an image, and every other value gives code 8.
    JSONObject object = new JSONObject(content);
    JSONObject items = new JSONObject(content)
            .getJSONArray("items")
            .getJSONObject(0);

    int postType = items.getInt("media_type");
    int mappedType = InstagramMediaParser.mapMediaType(postType);

    if(mappedType == 4){
      JSONObject item = object
              .getJSONArray("items")
              .getJSONObject(0);

      // Takes the first video version and the first image candidate, and the size is read from
      // that same candidate.
      String videoUrl = item
              .getJSONArray("video_versions")
              .getJSONObject(0)
              .getString("url");

      JSONObject candidate = item
              .getJSONObject("image_versions2")
              .getJSONArray("candidates")
              .getJSONObject(0);
      String displayUrl = candidate.getString("url");
      int[] size = InstagramMediaParser.readSize(candidate);

      double videoDuration = item.getDouble("video_duration");

      boolean hasAudio = item.getBoolean("has_audio");

      String mediaId = item.getString("id");

      String mediaUrl = videoUrl;
      String caption = InstagramMediaParser.getCaption(item);
      String postId = mediaId;
      double duration = videoDuration;

      post = new FormattedDownloadItem(mediaUrl, caption, postId,
              InstagramMediaParser.getOwner(item), duration,
              displayUrl, size[0], size[1], hasAudio,
              // URL of the post
              task.url);
    } else if(mappedType == 3){
      JSONObject items_1 = object
              .getJSONArray("items")
              .getJSONObject(0);

      JSONArray array_1;

      array_1 = items_1.getJSONArray("carousel_media");

      String thumbnailUrl = "";

      String mediaId = items_1.getString("id");

      // Owner and caption come from the parent and are shared by every child. Each child becomes
      // an image item of type 2 or a video item with duration 0 and audio set.
      DownloadItem[] item = new DownloadItem[array_1.length()];
      User userDetails = InstagramMediaParser.getOwner(items_1);
      String caption = InstagramMediaParser.getCaption(items_1);

      for (int j = 0; j < array_1.length(); ++j) {
        JSONObject current = array_1.getJSONObject(j);

        // Check the type of media that has to be downloaded.
        int type = current.getInt("media_type");
        int format = InstagramMediaParser.mapMediaType(type);
        if (format == 2) {
          JSONObject candidate_1 = current
                  .getJSONObject("image_versions2")
                  .getJSONArray("candidates")
                  .getJSONObject(0);
          int[] size1 = InstagramMediaParser.readSize(candidate_1);
          String shortcode_1 = current.getString("id");

          String displayUrl_1 = candidate_1.getString("url");
          item[j] = new ItemDownloadTask(displayUrl_1,
                  caption, size1[0], size1[1],
                  shortcode_1,
                  userDetails, 2,
                  // URL of the post
                  task.url);

          // The carousel thumbnail is always the first child's image, whether that child is a
          // photo or a video.
          if (j == 0) {
            thumbnailUrl = candidate_1.getString("url");
          }
        }
        else if (format == 4) {
          JSONObject candidate_1 = current
                  .getJSONObject("image_versions2")
                  .getJSONArray("candidates")
                  .getJSONObject(0);
          String displayUrl_1 = candidate_1.getString("url");
          int[] size1 = InstagramMediaParser.readSize(candidate_1);
          String shortcode_1 = current.getString("id");

          double duration = 0;

          String url_1 = current
                  .getJSONArray("video_versions")
                  .getJSONObject(0)
                  .getString("url");

          item[j] = new FormattedDownloadItem(url_1,
                  caption, shortcode_1,
                  userDetails, duration,
                  displayUrl_1,
                  size1[0], size1[1], true,
                  // URL of the post
                  task.url);

          if (j == 0) {
            thumbnailUrl = displayUrl_1;
          }
        } else {
          // An unknown child type is reported and rethrown, so the whole post fails and no item is
          // downloaded.
          JSONException e = new JSONException("the " + current.getString("media_type")
                  + " is unknown, postType = " + format);
          FirebaseCrashlytics.getInstance().recordException(e);
          throw e;
        }
      }

      post = new MultiDownloadItem(item, thumbnailUrl, caption, mediaId, userDetails, task.url);
    } else if(mappedType == 2){
      JSONObject item = object
              .getJSONArray("items")
              .getJSONObject(0);

      JSONObject candidate = item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0);
      String displayUrl = candidate.getString("url");
      String mediaId = item.getString("id");
      int[] size = InstagramMediaParser.readSize(candidate);
      String caption = InstagramMediaParser.getCaption(item);
      User owner = InstagramMediaParser.getOwner(item);

      // URL of the post
      post = new ItemDownloadTask(displayUrl,
              caption, size[0], size[1],
              mediaId, owner, 2, task.url);
    } else {
      post = null;
    }

    if (post == null) {
      throw new DownloadException("Post is null for url " + task.url, 8);
    }

    // Marks the post for the thumbnail rewrite in runDownload.
    if (task.targetType == 13) {
      post.type = 13;
    }

    // Save the post info
    task.post = post;

    handleOwner(post);
    // Suggestions are keyed by the post's own type, for example 3 for a carousel.
    suggestDownloads(post, content, post.type);
    runDownload(task);

    if (task.state != 3) {
      // Set the task download status to SUCCESS.
      task.state = 2;
    }

    // This enqueued task is finally complete.
    finishTask(task);

    hasDownloadCallbacks(task);
  }

  /**
   * Fetches the stories of a user and downloads them.
   */
  public final void downloadStory(StoryDownloadTask task) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, JSONException, DownloadException {
    // Looks up the user's id from their stories page, queries the stories endpoint with it, and
    // downloads one matching item or all items. A malformed url returns without finishTask, as in
    // downloadHighlights.
    task.state = 0;
    beginTask(task);
    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onDownloadStarted(task);
    }

    task.state = 1;

    URL url;
    String storiesUrl;
    // Get the username
    String username = task.url.substring(8).split("/")[2];
    storiesUrl = "https://www.instagram.com/stories/" + username + "/?__a=1";
    try {
      url = new URL(storiesUrl);
    } catch (MalformedURLException e) {
      task.state = 3;
      for (DownloadTask.DownloadListener listener : task.listeners) {
        // The url is malformed. Exit the operation.
        listener.onError(task, e);
      }

      task.state = 3;

      // Exit the running operation.
      return;
    }

    Request.Builder builder = new Request.Builder();
    builder.url(url);
    builder.addHeader("cookie", InstagramHttp.getCookieHeader());
    builder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s)"
                    + " AppleWebKit/535.19 (KHTML, like Gecko)"
                    + " Chrome/89.0.4389.90 Mobile Safari/535.19"
            , Build.VERSION.RELEASE, Build.MODEL, Build.ID));
    builder.addHeader("Accept-Encoding", "gzip, deflate");
    builder.addHeader("Accept-Language", "en-US,en;q=0.8");
    builder.addHeader("Connection", "keep-alive");
    builder.addHeader("Host", "www.instagram.com");
    builder.addHeader("Origin", "https://www.instagram.com");
    builder.addHeader("Referer", "https://www.instagram.com");
    builder.addHeader("X-Requested-With", "XMLHttpRequest");
    Request request = builder.build();
    // Get the id of the user whose stories are queried
    String userId;
    // This first request only yields the user id that the stories query below is built
    // from.
    try {
      // Any failure leaves userId null and the query is still built with it. After an SSL failure,
      // the exception message stands in the id slot.
      ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();

      if(body != null){
        userId = InstagramMediaParser.getUserId(body.string());
      } else {
        userId = null;
      }
    } catch (UnknownHostException | UnsupportedEncodingException e) {
      Log.e("h", e.getMessage());
      e.printStackTrace();
      userId = null;
    } catch (SSLHandshakeException e) {
      Log.e("h", e.getMessage());
      e.printStackTrace();

      userId = e.getMessage();
    } catch (IOException | JSONException e) {
      e.printStackTrace();
      userId = null;
    }

    String storyQueryHash = (String) ConfigStore.getInstance().storyQueryHash;
    // Only the user id slot is filled, and up to 50 items are requested.
    String queryUrl = InstagramMediaParser.buildStoriesQueryUrl(storyQueryHash, new String[]{userId}, new String[]{}, new String[]{}, new String[]{}, false, true,
            50, "", false);
    try {
      url = new URL(queryUrl);
    } catch (MalformedURLException e) {
      task.state = 3;

      for (DownloadTask.DownloadListener listener : task.listeners) {
        // The url is malformed. Exit the operation.
        listener.onError(task, e);
      }

      task.state = 3;

      // Exit the running operation.
      finishTask(task);
      return;
    }

    builder = new Request.Builder();
    builder.url(url);
    builder.addHeader("cookie", InstagramHttp.getCookieHeader());
    builder.addHeader("user-agent", String.format("Mozilla/5.0 (Linux; Android %s; %s Build/%s)"
                    + " AppleWebKit/535.19 (KHTML, like Gecko)"
                    + " Chrome/89.0.4389.90 Mobile Safari/535.19"
            , Build.VERSION.RELEASE, Build.MODEL, Build.ID));
    builder.addHeader("Accept-Encoding", "gzip, deflate");
    builder.addHeader("Accept-Language", "en-US,en;q=0.8");
    builder.addHeader("Connection", "keep-alive");
    builder.addHeader("Host", "www.instagram.com");
    builder.addHeader("Origin", "https://www.instagram.com");
    builder.addHeader("Referer", "https://www.instagram.com");
    builder.addHeader("X-Requested-With", "XMLHttpRequest");

    request = builder.build();
    // Get Media Info to download the post
    String content = null;
    try {
      ResponseBody body = HttpClientManager.getInstance().getClient().newCall(request).execute().body();

      if(body != null){
        content = body.string();
      }
    } catch (UnknownHostException | UnsupportedEncodingException e) {
      Log.e("h", e.getMessage());
      e.printStackTrace();
    } catch (SSLHandshakeException e) {
      Log.e("h", e.getMessage());
      e.printStackTrace();

      content = e.getMessage();
    } catch (IOException e) {
      e.printStackTrace();
    }

    task.response = content;

    if (content == null) {
      task.state = 3;
      task.errorCode = 3;
      throw new DownloadException("Null Response when connecting to " + task.url, task.errorCode);
    } else {
      task.state = 1;

      // Update the database.
      AppDatabase.getDatabase(context).unfinishedTaskDao().insert(
              new DownloadEntry(task.url, task.type, task.state, false));

      // With a media id only that item is downloaded, otherwise all the items are.
      String mediaId = task.mediaId;

      // With a media id, only that story item is downloaded, and suggestions are keyed by its own
      // type.
      if (mediaId != null && !mediaId.isEmpty()) {
        DownloadItem post = InstagramMediaParser.findItem(content, mediaId, task.url);

        if (post == null) {
          throw new DownloadException("Post is null for url " + task.url, 8);
        }

        if (task.targetType == 13) {
          post.type = 13;
        }

        task.post = post;

        handleOwner(post);
        getSharedPostUrls(post);
        suggestDownloads(post, content, post.type);
        runDownload(task);
      } else {
        DownloadItem[] mediaList = InstagramMediaParser.parseItems(content, task.url);

        task.items = mediaList;

        if (mediaList.length > 0) {
          handleOwner(mediaList[0]);
        }

        for (DownloadItem downloadItem : mediaList) {
          getSharedPostUrls(downloadItem);
        }

        // Without a media id, every story item is downloaded in order.
        downloadMultiItems(task);
      }
    }

    if (task.state != 3) {
      // Set the task download status to SUCCESS.
      task.state = 2;
    }

    // This enqueued task is finally complete.
    finishTask(task);

    hasDownloadCallbacks(task);
  }

  /**
   * Fetches the profile of a user and downloads the profile picture.
   */
  public final void downloadProfilePicture(AvatarDownloadTask task) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
          NoSuchProviderException, JSONException, DownloadException {
    // Reads the profile JSON of the user in the url and downloads their HD profile picture as a
    // type-12 item.
    task.state = 0;

    beginTask(task);
    for (DownloadTask.DownloadListener listener : task.listeners) {
      listener.onDownloadStarted(task);
    }

    task.state = 1;

    URL url;
    String profileUrl;

    // Get the username
    String username = task.url.substring(8).split("/")[1]
            .split("\\?")[0];
    profileUrl = "https://www.instagram.com/" + username + "/?__a=1";

    try {
      url = new URL(profileUrl);
    } catch (MalformedURLException e) {
      task.state = 3;
      for (DownloadTask.DownloadListener listener : task.listeners) {
        // The url is malformed. Exit the operation.
        listener.onError(task, e);
      }

      task.state = 3;

      // Exit the running operation.
      finishTask(task);
      return;
    }

    String content = InstagramHttp.fetchPageBody(url);

    task.response = content;

    if (content == null) {
      task.state = 3;
      task.errorCode = 3;
      throw new DownloadException("Null Response when connecting to " + task.url, task.errorCode);
    } else {
      task.state = 1;

      // Update the database.
      AppDatabase.getDatabase(context).unfinishedTaskDao().insert(
              new DownloadEntry(task.url, task.type, task.state, false));

      DownloadItem post;
      JSONObject root = new JSONObject(content);
      // Every field is read from graphql.user, and a missing key throws JSONException out of the
      // method.
      JSONObject metadata = root
              .getJSONObject("graphql")
              .getJSONObject("user");

      String profile_pic_url = metadata.getString("profile_pic_url_hd");
      String userId = metadata.getString("id");
      String caption = metadata.getString("biography");
      String fullname = metadata.getString("full_name");
      String profileUsername = metadata.getString("username");
      User owner = new User(fullname, profileUsername,
              profile_pic_url,
              userId, 0, System.currentTimeMillis());

      // Sizes are -1 because the profile JSON carries none. Type 12 routes the item through
      // runDownload's single-file branch and gives it saveMedia's username.jpg name.
      post = new ItemDownloadTask(profile_pic_url, caption,
              -1, -1,
              userId, owner,
              12,
              task.url);

      task.post = post;

      handleOwner(post);
      suggestDownloads(post, content, post.type);
      runDownload(task);
    }

    if (task.state != 3) {
      // Set the task download status to SUCCESS.
      task.state = 2;
    }

    // This enqueued task is finally complete.
    finishTask(task);

    hasDownloadCallbacks(task);
  }

  /**
   * Collects shared-post urls only from type 6 and type 7 items, skipping null and empty entries.
   * For example, ["a", "", null] gives ["a"]. Null input or no urls returns null, never an empty
   * list.
   */
  public final ArrayList<String> getSharedPostUrls(DownloadItem task) {
    ArrayList<String> postsToBeDownloaded = new ArrayList<>();
    if (task == null) {
      return null;
    }

    if (task.type == 6) {
      // Type 6 is assumed to be a ListDownloadItem and type 7 a MediaListDownloadItem. Any other
      // class throws ClassCastException.
      ListDownloadItem media = (ListDownloadItem) task;
      boolean isNotEmpty = !(media.sharedPostUrls == null || media.sharedPostUrls.isEmpty());

      if (isNotEmpty) {
        for (String src : media.sharedPostUrls) {
          if (src == null || src.isEmpty()) continue;
          postsToBeDownloaded.add(src);
        }
      }
    } else if (task.type == 7) {
      MediaListDownloadItem item = (MediaListDownloadItem) task;
      boolean isNotEmpty = !(item.sharedPostUrls == null || item.sharedPostUrls.isEmpty());

      if (isNotEmpty) {
        for (String src : item.sharedPostUrls) {
          if (src == null || src.isEmpty()) continue;
          postsToBeDownloaded.add(src);
        }
      }
    }

    return postsToBeDownloaded.isEmpty() ? null : postsToBeDownloaded;
  }

  /**
   * A new executor is created only when the old one is shut down or terminated. When the old one
   * is still live, the extra DispatchRunnable waits on its single thread behind whatever is
   * already running.
   */
  public final void restartExecutor() {
    if (executor.isShutdown() || executor.isTerminated()) {
      executor = Executors.newSingleThreadExecutor(UnnamedDaemonThreadFactory.INSTANCE);
    }
    paused = false;
    stopped = false;
    stopped = false;
    executor.execute(new DispatchRunnable(this, 1));
  }

}
