/*
 * A foreground service that owns three overlay windows, built in onCreate in this order: the
 * download card, the cancel target and the bubble. Gaining window focus runs downloadCopiedLink,
 * which creates a task with this service as its listener and enqueues it. The engine's callbacks
 * post to the main-thread handler, which updates taskCard. onDestroy removes the windows, detaches
 * the service from every task and turns the UI switches off. isRunning is static, so other code
 * can read the state without binding.
 */
package com.syvatro.quista.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;

import java.io.File;

import app.core.DownloadManager;
import app.core.SessionState;
import app.dialog.action.OverlayDragListener;
import app.dialog.action.OverlayKeyListener;
import app.dialog.action.OverlayLayoutListener;
import app.download.DownloadTaskRunner;
import app.download.HomeFragment;
import app.model.User;
import app.model.DownloadItem;
import app.model.DownloadTask;
import app.model.DownloadTaskHolder;
import app.model.SavedPost;
import app.overlay.OverlaySwitchSyncTask;
import app.task.ActionRunnable;
import app.util.MediaUtil;
import okhttp3.ResponseBody;

/**
 * Background download: a foreground service that floats a bubble over other apps. A tap focuses
 * the bubble's window, which then reads the clipboard and hands an Instagram link to the DownloadManager, as the
 * home tab does; the card above shows the download. Dragging the bubble onto the cancel target
 * stops the service. Engine callbacks arrive on the download thread and are posted to the main
 * thread.
 */
public class OverlyService extends Service implements DownloadTask.DownloadListener, ViewTreeObserver.OnWindowFocusChangeListener {
    /**
     * Set in onCreate and cleared first thing in onDestroy.
     */
    public static boolean isRunning;
    /**
     * Id of the ongoing foreground notification; finished downloads notify under their own
     * task.notificationId instead.
     */
    public static int overlayNotificationId = 1001;
    public static final String CHANNEL_ID = "overlayService";

    public WindowManager windowManager;
    public WindowManager.LayoutParams bubbleParams, cancelParams;
    public View bubbleView, labelView, cardView;
    public ImageView cancelView;
    public DownloadTaskHolder taskCard;
    public Vibrator vibrator;
    public int screenWidth, screenHeight, navigationBarHeight;
    /**
     * The "copy a link" label is shown only while labelEnabled is true and labelSuppressed is
     * false.
     */
    public boolean labelSuppressed, labelEnabled;
    public NotificationManager notificationManager;
    public DownloadManager downloadManager;
    /**
     * Bound to the main looper, because the overlay views may only be touched on the main thread
     * while engine callbacks arrive on the download thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on older versions the channel id passed
        // to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.nav_bg_download_title), NotificationManager.IMPORTANCE_LOW));
        }
        // Foreground: AppUtils.isServiceRunning counts only foreground services.
        startForeground(overlayNotificationId, createNotificationBuilder()
                .setContentText(getString(R.string.overlay_service_notification_text)).setOngoing(true).build());
        isRunning = true;
        // Creates the shared manager only if no other component has done so, so the service does
        // not depend on the app's screens having created it first.
        if (!DownloadManager.isInitialized()) {
            DownloadManager.init(getApplicationContext(), 1);
        }
        downloadManager = DownloadManager.getInstance();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        int navId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // The system navigation-bar dimension is looked up by name; when the platform lacks it,
        // the height stays 0.
        navigationBarHeight = navId > 0 ? getResources().getDimensionPixelSize(navId) : 0;
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // The card of the current download, at the top, never touchable.
        cardView = LayoutInflater.from(this).inflate(R.layout.overlay_task_card, null);
        WindowManager.LayoutParams cardParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        cardParams.gravity = Gravity.TOP;
        taskCard = new DownloadTaskHolder(cardView);
        // The card stays hidden until onDownloadStarted shows it for a task.
        taskCard.hideContainer();
        windowManager.addView(cardView, cardParams);

        // The cancel target, shown while the bubble is dragged; OverlayLayoutListener centres it.
        cancelView = new ImageView(this);
        cancelView.setImageResource(R.drawable.ic_cancel_white);
        // Invisible rather than gone, so it keeps its laid-out size while hidden.
        cancelView.setVisibility(View.INVISIBLE);
        cancelParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, 552, PixelFormat.TRANSLUCENT);
        cancelParams.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(cancelView, cancelParams);
        // The global layout callback runs after the view has been measured, when its size is
        // known.
        cancelView.getViewTreeObserver().addOnGlobalLayoutListener(new OverlayLayoutListener(this));

        // The bubble: unfocused and translucent (flags 552, alpha 0.5) until tapped; y is measured
        // from the vertical centre, as OverlayDragListener expects.
        bubbleView = LayoutInflater.from(this).inflate(R.layout.overlay_bubble, null);
        labelView = bubbleView.findViewById(R.id.overlay_bubble_label);
        bubbleParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, 552, PixelFormat.TRANSLUCENT);
        bubbleParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        bubbleParams.x = 0;
        // With START and CENTER_VERTICAL gravity, x = 0 and y = 0 place the bubble at the left
        // edge, halfway down the screen.
        bubbleParams.y = 0;
        bubbleParams.alpha = 0.5f;
        bubbleView.setOnTouchListener(new OverlayDragListener(this));
        bubbleView.setOnKeyListener(new OverlayKeyListener(this));
        windowManager.addView(bubbleView, bubbleParams);
        // Focus changes of the bubble's window arrive in onWindowFocusChanged.
        bubbleView.getViewTreeObserver().addOnWindowFocusChangeListener(this);
        // Turns the home tab and drawer switches on to match the running service.
        syncSwitches(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service, it is not recreated; the user has to start it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Only views still attached are removed; WindowManager.removeView throws for a view that
        // is not attached.
        for (View view : new View[]{bubbleView, cancelView, cardView}) {
            if (view != null && view.getParent() != null) {
                windowManager.removeView(view);
            }
        }
        // Detaches from the running task and every queued one, so no callback posts work to a
        // destroyed service.
        if (downloadManager != null) {
            if (downloadManager.currentTask != null) {
                downloadManager.currentTask.removeListener(this);
            }
            for (DownloadTask task : downloadManager.getQueuedTasks()) {
                task.removeListener(this);
            }
        }
        // true also removes the ongoing notification.
        stopForeground(true);
        syncSwitches(false);
        super.onDestroy();
    }

    /** The home tab's switch and the drawer's follow the service, when the home tab exists. */
    public void syncSwitches(boolean running) {
        // The listener is a DownloadTaskRunner only while the home tab exists; otherwise there are
        // no switches to update and nothing happens.
        if (downloadManager != null && downloadManager.listener instanceof DownloadTaskRunner) {
            HomeFragment fragment = ((DownloadTaskRunner) downloadManager.listener).fragment;
            // Posted, so the switch updates run after the current lifecycle call returns.
            handler.post(new OverlaySwitchSyncTask(fragment, running));
            if (fragment.getActivity() instanceof MainActivity) {
                handler.post(new OverlaySwitchSyncTask((MainActivity) fragment.getActivity(), running));
            }
        }
    }

    public int dpToPx(int dp) {
        // Example: at density 2.75, 10 dp gives 27.5, which rounds to 28 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** The base of every notification of this service: its channel, icon and a tap that opens the app. */
    public NotificationCompat.Builder createNotificationBuilder() {
        Intent open = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 0 with the same intent gives every notification the same PendingIntent.
        // From Android S, FLAG_IMMUTABLE or FLAG_MUTABLE must be given.
        PendingIntent tap = PendingIntent.getActivity(getApplicationContext(), 0, open, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_download_section)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(tap);
    }

    /**
     * A tap makes the bubble's window focusable (OverlayDragListener); once the window has the
     * focus, the clipboard may be read.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus does nothing; only gaining it reads the clipboard.
        if (hasFocus) {
            downloadCopiedLink();
        }
    }

    /**
     * Hands a copied Instagram link to the DownloadManager. Without one, the label asks for a link
     * while the bubble keeps focus. A download taken without premium uses up one free download; with
     * none left the link is not taken and the service stops, so both switches go off.
     */
    public void downloadCopiedLink() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item's text is used; an empty or non-text clip yields null and is
        // treated as no link.
        CharSequence text = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
        // If createTask returns null, the case is handled the same as having no link.
        DownloadTask task = text != null && MediaUtil.isInstagramLink(text.toString())
                ? downloadManager.createTask(text.toString(), this) : null;
        if (task == null) {
            if (labelEnabled && !labelSuppressed) {
                labelView.setVisibility(View.VISIBLE);
            }
            return;
        }
        labelView.setVisibility(View.GONE);
        // The quota check comes after the task is created but before it is enqueued, so a task
        // refused here is just dropped.
        if (SessionState.getInstance().outOfFreeDownloads()) {
            // Stopping leads to onDestroy, which calls syncSwitches(false).
            stopSelf();
            return;
        }
        downloadManager.enqueue(task);
        SessionState state = SessionState.getInstance();
        // Only a download taken without an active plan uses up the free count. fdcValue is stored
        // XORed with a constant: the step removes the XOR, subtracts one and applies it again. For
        // example, a stored value equal to 3 ^ 0x7cd becomes 2 ^ 0x7cd. saveState then persists
        // it.
        if (!state.isActive()) {
            state.fdcValue = ((state.fdcValue ^ 0x7cd) - 1) ^ 0x7cd;
            state.saveState(getApplicationContext());
        }
    }

    // DownloadTask.DownloadListener: called on the download thread.

    @Override
    public void onProgress(DownloadTask task, int current, int total) {
        // Called straight from the download thread; note the argument order is total, then
        // current.
        taskCard.postProgress(total, current);
    }

    @Override
    public void onComplete(SavedPost post, File file, ResponseBody responseBody) {
    }

    @Override
    public void onError(DownloadTask task, Throwable exception) {
        // Errors are handled by ActionRunnable on the main thread.
        handler.post(new ActionRunnable(this, task));
    }

    /** Every finished task ends here; a saved one shows as done on the card and in a notification. */
    @Override
    public void onFinished(DownloadTask task) {
        handler.post(() -> {
            taskCard.postLoading(false);
            // Every finished task stops the spinner, but only a task whose state is 2 gets the
            // full bar, the label and a notification.
            if (task.state == 2) {
                taskCard.progressBar.setProgress(100);
                taskCard.savedCountLabel.setVisibility(View.VISIBLE);
                taskCard.savedCountLabel.setText(R.string.download_successfully);
                // A per-task id keeps each finished download's notification separate; auto-cancel
                // removes it when tapped.
                notificationManager.notify(task.notificationId, createNotificationBuilder()
                        .setContentText(getString(R.string.download_successfully)).setAutoCancel(true).build());
            }
        });
    }

    /** The engine calls this when a task starts (DownloadManager.notifyStarted). */
    @Override
    public void onDownloadStarted(DownloadTask task) {
        handler.post(() -> {
            // Clears what the previous task left on the card before it is shown again.
            taskCard.reset();
            taskCard.showContainer();
            taskCard.progressBar.setVisibility(View.VISIBLE);
            taskCard.postLoading(true);
        });
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onProgressChanged(int progress, boolean done, DownloadTask task) {
        handler.post(() -> {
            // The first progress value replaces the spinner with the determinate bar.
            taskCard.postLoading(false);
            taskCard.progressBar.setVisibility(View.VISIBLE);
            taskCard.progressBar.setProgress(progress);
        });
    }

    @Override
    public void onSourceChanged(User owner) {
        handler.post(() -> taskCard.usernameView.setText(owner.username));
    }

    @Override
    public void onItemAdded(DownloadItem item) {
        handler.post(() -> taskCard.titleView.setText(item.caption));
    }
}
