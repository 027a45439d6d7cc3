/*
 * onCreateView initialises the DownloadManager singleton, makes this fragment its listener through
 * a DownloadTaskRunner with a fresh QueueObserver, and binds the views. onViewCreated then starts
 * the LiveData observers and the background startup jobs. Every link, whether typed, copied,
 * shared or taken from a frequent user, ends in download, which asks the manager for a task and
 * enqueues it. The fragment also joins MainActivity's listener list for clipboard, share and
 * drawer events, and leaves it in onDestroyView.
 */
package app.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.R;
import com.syvatro.quista.database.AppDatabase;

import java.io.File;

import app.core.BackgroundExecutor;
import app.core.DownloadManager;
import app.core.SettingsManager;
import app.core.StoragePermissionHelper;
import app.data.DownloadViewModel;
import app.listeners.ConfirmClickListener;
import app.listeners.MultiActionClickListener;
import app.listeners.OverlayToggleListener;
import app.model.User;
import app.model.DownloadItem;
import app.model.DownloadTask;
import app.model.DownloadTaskHolder;
import app.model.SavedPost;
import app.model.TaskInfo;
import app.observer.QueueObserver;
import app.task.ActionRunnable;
import app.task.TaskRunnable;
import okhttp3.ResponseBody;

/**
 * The home tab: a link box and a download button that hand links to the DownloadManager, the
 * card of the current download (homeViews), the suggestions badge, the queued-tasks count and the
 * frequent-users card. Engine callbacks arrive on the download thread and are posted to the main
 * thread.
 */
public class HomeFragment extends Fragment implements DownloadTask.DownloadListener, MainActivity.Callback {
    public static final int DEFAULT_MODE = 0;

    public Context context;
    public DownloadManager downloadManager;
    public DownloadViewModel downloadViewModel;
    /**
     * Views of the task in progress; the card stays hidden until a download starts or
     * restoreDownloads finds a current task.
     */
    public DownloadTaskHolder homeViews;
    public View frequentUsersCardView;
    public ViewGroup frequentUsersContainer;
    public SharedPreferences preferences;
    public CompoundButton fastServiceToggle;
    public boolean ignoreNextToggle, isFirstTimeFastService, isFirstDownload;
    /**
     * Set only for the span of a drawer-triggered showDialog call, and handed to at most one
     * dialog by takeDrawerDismiss.
     */
    public DialogInterface.OnDismissListener drawerDismiss;
    public FirebaseAnalytics analytics;
    public TextView badgeText, queueCountText;
    public EditText linkInput;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        context = requireActivity();
        preferences = app.prefs.PrefsHelper.getPreferences(context);
        isFirstTimeFastService = preferences.getBoolean("isFirstTimeFastService", true);
        isFirstDownload = preferences.getBoolean("hasNotDownloadAThing", true);
        analytics = FirebaseAnalytics.getInstance(context);
        downloadViewModel = new ViewModelProvider(this).get(DownloadViewModel.class);

        // The manager gets the application context. Its listener and observer are then overwritten
        // on every onCreateView, so the newest fragment instance is the one the manager reports
        // to.
        DownloadManager.init(context.getApplicationContext(), 0);
        downloadManager = DownloadManager.getInstance();
        downloadManager.listener = new DownloadTaskRunner(this);
        downloadManager.observer = new QueueObserver();

        homeViews = new DownloadTaskHolder(root);
        // The card starts hidden; onDownloadStarted or restoreDownloads show it again.
        homeViews.hideContainer();
        linkInput = root.findViewById(R.id.home_link_edit_text);
        badgeText = root.findViewById(R.id.home_suggestions_badge);
        queueCountText = root.findViewById(R.id.home_queue_count);
        frequentUsersCardView = root.findViewById(R.id.frequent_users_card);
        frequentUsersContainer = root.findViewById(R.id.frequent_users_container);
        fastServiceToggle = root.findViewById(R.id.home_fast_service_switch);
        fastServiceToggle.setOnCheckedChangeListener(new OverlayToggleListener(this));
        // The input is read at click time, so text placed there by onClipboardText or onSharedText
        // is what gets downloaded.
        root.findViewById(R.id.home_download_btn).setOnClickListener(v -> download(linkInput.getText().toString()));
        homeViews.moreOptionsButton.setOnClickListener(this::showDownloadMenu);
        badgeText.setOnClickListener(v -> showSuggestionsDialog());
        queueCountText.setOnClickListener(v -> showQueuedTasksDialog());

        ((MainActivity) requireActivity()).listeners.add(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // observer was created in onCreateView, so it exists by now; tying the observation to the
        // view lifecycle stops updates after onDestroyView.
        downloadManager.observer.getQueueSize().observe(getViewLifecycleOwner(), this::showQueueCount);
        ((LiveData) AppDatabase.getDatabase(context).userDao().observeAll()).observe(getViewLifecycleOwner(), new DownloadMenuHandler(this, 0));

        // Five independent jobs go to the shared background executor; StartupTask code 1 is the
        // same job FragmentDismissAction reruns after the free-downloads dialog closes.
        BackgroundExecutor executor = BackgroundExecutor.getInstance();
        executor.executor.execute(new StartupTask(this, 0));
        executor.executor.execute(new StartupTask(this, 1));
        executor.executor.execute(new StartupTask(this, 2));
        executor.executor.execute(new DownloadActionTask(this, 0));
        executor.executor.execute(new DownloadActionTask(this, 3));

        // A link shared to the app on a cold start arrives in the activity's intent only.
        Intent intent = requireActivity().getIntent();
        // savedInstanceState is null only on a fresh creation, so a rotation does not download the
        // shared link again; the type must be plain text and the text extra must be present.
        if (savedInstanceState == null && Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())
                && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            onSharedText(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getActivity can be null once the fragment is detached, hence the checks before this
        // fragment is removed from the callbacks list.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.listeners != null) activity.listeners.remove(this);
    }

    /** Hands a link to the manager; an empty link or one the manager makes no task of is refused. */
    public void download(String link) {
        // A null, empty or all-whitespace link shows the failure toast without touching the
        // manager.
        if (link == null || link.trim().isEmpty()) {
            Toast.makeText(context, R.string.toast_failed_download_url_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // Below Q the file goes to DCIM directly and needs the storage permission first.
        if (Build.VERSION.SDK_INT < 29 && !StoragePermissionHelper.ensureStoragePermission(requireActivity())) {
            return;
        }
        // createTask receives this fragment along with the link. A null result means no task could
        // be made from the link, and the same toast as for an empty link appears.
        DownloadTask task = downloadManager.createTask(link, this);
        if (task == null) {
            Toast.makeText(context, R.string.toast_failed_download_url_message, Toast.LENGTH_SHORT).show();
            return;
        }
        downloadManager.enqueue(task);
    }

    public void refreshDownloads() {
        showQueueCount(downloadManager.getQueuedTasks().size());
    }

    /** Re-attaches the card to the task the overlay service was running, and to the queued ones. */
    public void restoreDownloads() {
        // The current task lives on in the manager singleton when this fragment is recreated. The
        // new instance adds itself as that task's listener and shows the card again, and it adds
        // itself to the queued tasks so their later callbacks reach this view too.
        DownloadTask task = downloadManager.currentTask;
        if (task != null) {
            task.addListener(this);
            homeViews.showContainer();
        }
        for (DownloadTask queued : downloadManager.getQueuedTasks()) {
            queued.addListener(this);
        }
    }

    /**
     * Its dismiss listener is whatever takeDrawerDismiss hands over, which is null when the home
     * switch itself triggered the check.
     */
    public void showFastServiceInfoDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.fast_service_info_dialog_title)
                .setMessage(R.string.fast_service_info_dialog_message)
                .setPositiveButton(android.R.string.ok, NoOpClickListener.INSTANCE)
                .setOnDismissListener(takeDrawerDismiss())
                .create().show();
    }

    /**
     * Hides the count for null or 0 and shows it for any positive size; both the observer's
     * LiveData and refreshDownloads call it.
     */
    public void showQueueCount(Integer count) {
        queueCountText.setText(String.valueOf(count));
        queueCountText.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The menu is built fresh on every open, so the pause/resume item's title reflects
     * manager.paused at that moment; the popup is also returned to the caller.
     */
    public PopupMenu showDownloadMenu(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenuInflater().inflate(R.menu.home_download_menu, popup.getMenu());
        popup.getMenu().findItem(R.id.action_pause_resume_download)
                .setTitle(downloadManager.paused ? R.string.action_resume_download : R.string.action_pause_download);
        popup.setOnMenuItemClickListener(new DownloadMenuHandler(this, 0));
        popup.show();
        return popup;
    }

    /**
     * Does nothing when there are no suggestions. The dialog is created before the rows so that
     * each row's listener can be given it along with the TaskInfo.
     */
    public void showSuggestionsDialog() {
        if (downloadManager.suggestions == null || downloadManager.suggestions.isEmpty()) return;
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.suggestions_dialog_title).setView(rows).create();
        for (TaskInfo info : downloadManager.suggestions) {
            TextView row = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, rows, false);
            row.setText(info.name);
            row.setOnClickListener(new MultiActionClickListener(this, info, dialog));
            rows.addView(row);
        }
        dialog.show();
    }

    /**
     * Does nothing on an empty queue. Otherwise each task gets a row whose url label takes the
     * leftover width (weight 1), plus a remove button whose listener gets the task, the container,
     * the row and the dialog.
     */
    public void showQueuedTasksDialog() {
        if (downloadManager.getQueuedTasks().isEmpty()) return;
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.queued_tasks_dialog_title).setView(rows).create();
        for (DownloadTask task : downloadManager.getQueuedTasks()) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(task.url);
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            ImageButton remove = new ImageButton(context);
            remove.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            remove.setOnClickListener(new ConfirmClickListener(this, task, rows, row, dialog));
            row.addView(remove);
            rows.addView(row);
        }
        dialog.show();
    }

    // DownloadTask.DownloadListener: called on the download thread.

    @Override
    public void onProgress(DownloadTask task, int current, int total) {
        // The visibility change goes through handler because this callback runs on the download
        // thread.
        homeViews.postProgress(total, current);
        handler.post(() -> homeViews.savedCountLabel.setVisibility(View.VISIBLE));
    }

    @Override
    public void onComplete(SavedPost post, File file, ResponseBody responseBody) {
    }

    @Override
    public void onError(DownloadTask task, Throwable exception) {
    }

    @Override
    public void onFinished(DownloadTask task) {
        handler.post(new TaskRunnable(this, task));
    }

    /** The engine calls this when a task starts (DownloadManager.notifyStarted). */
    @Override
    public void onDownloadStarted(DownloadTask task) {
        // reset runs before showContainer so the card never shows values left over from the
        // previous task.
        handler.post(() -> {
            homeViews.reset();
            homeViews.showContainer();
            homeViews.progressBar.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onProgressChanged(int progress, boolean done, DownloadTask task) {
        handler.post(() -> {
            homeViews.progressBar.setVisibility(View.VISIBLE);
            homeViews.progressBar.setProgress(progress);
        });
    }

    @Override
    public void onSourceChanged(User owner) {
        handler.post(new ActionRunnable(this, owner));
    }

    @Override
    public void onItemAdded(DownloadItem item) {
        handler.post(new ActionRunnable(this, item));
    }

    // MainActivity.Callback

    @Override
    public void onClipboardText(String clipboardText) {
        // The link box always shows the clipboard text. The text is downloaded only when quick
        // download is on, which is the default, and the url is not already in the manager's
        // recentUrls.
        linkInput.setText(clipboardText);
        if (SettingsManager.getInstance(context).sharedPreferences.getBoolean("QUICK_DOWNLOAD_OPTION", true)
                && !downloadManager.recentUrls.contains(clipboardText)) {
            download(clipboardText);
        }
    }

    @Override
    public void onSharedText(String sharedText) {
        // Shared text is always downloaded, with neither the quick-download setting nor the
        // recentUrls check that clipboard text goes through.
        linkInput.setText(sharedText);
        download(sharedText);
    }

    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public void onPremiumActivated() {
    }

    @Override
    public boolean onBackPressedHandled() {
        return false;
    }

    /**
     * The drawer's overlay switch changed: the home switch follows it and runs the same checks. The
     * dialog they show takes the drawer's dismiss listener; checks that put the switch back without a
     * dialog resync the drawer at once.
     */
    @Override
    public void showDialog(boolean checked, DialogInterface.OnDismissListener onDismissListener) {
        // Stored first, so that a dialog the switch listener shows during setChecked can take the
        // listener through takeDrawerDismiss.
        drawerDismiss = onDismissListener;
        // Only a real difference is applied, so the home switch's listener runs the checks at most
        // once per drawer change.
        if (fastServiceToggle.isChecked() != checked) fastServiceToggle.setChecked(checked);
        // If the checks put the switch back and no dialog took the listener, the drawer is told at
        // once, with a null dialog. A listener that was taken has already set drawerDismiss to
        // null, so this step is skipped.
        if (drawerDismiss != null && fastServiceToggle.isChecked() != checked) drawerDismiss.onDismiss(null);
        drawerDismiss = null;
    }

    /** The drawer's dismiss listener, while its change runs the checks, for the one dialog they show. */
    public DialogInterface.OnDismissListener takeDrawerDismiss() {
        // Hands the listener over at most once: the field is cleared, so a second dialog gets null
        // and only the first dialog's dismiss reaches the drawer.
        DialogInterface.OnDismissListener listener = drawerDismiss;
        drawerDismiss = null;
        return listener;
    }
}
