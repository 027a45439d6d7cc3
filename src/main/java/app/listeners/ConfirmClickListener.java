/*
 * Handles a confirm button press in one of two setups chosen by the constructor: a
 * confirmation-code check on a payment screen, or removal of a download task shown in a dialog.
 * Each constructor sets mode and stores its arguments in the shared Object fields, and onClick
 * casts those fields back to the types that constructor took, so mode and field types always
 * match. The code path validates the input and hands a LicenseCheckTask to the background
 * executor. The task path updates the download manager, runs an ActionRunnable in the background,
 * removes the row and closes the dialog once no queued tasks remain.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.BackgroundExecutor;
import app.core.DownloadManager;
import app.core.UiRunnable;
import app.download.HomeFragment;
import app.model.DownloadTask;
import app.task.ActionRunnable;

import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;

import java.util.Objects;

public final class ConfirmClickListener implements View.OnClickListener {

    /**
     * Set only by the two constructors, so it always agrees with the types stored in the fields
     * below.
     */
    public final int mode; // 0 = PaymentActivity, 1 = HomeFragment

    /**
     * Typed as Object so both setups can share them; onClick casts each one according to mode.
     */
    public final Object owner, input, container, view;
    public final AlertDialog dialog;

    public ConfirmClickListener(PaymentActivity activity, EditText editText, RelativeLayout viewHolder, TextView textView, AlertDialog bindDialog) {
        mode = 0;
        owner = activity;
        input = editText;
        container = viewHolder;
        view = textView;
        dialog = bindDialog;
    }

    public ConfirmClickListener(HomeFragment fragment, DownloadTask task, LinearLayout root, View widget, AlertDialog bindDialog) {
        mode = 1;
        owner = fragment;
        input = task;
        container = root;
        view = widget;
        dialog = bindDialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                PaymentActivity activity = (PaymentActivity) owner;
                EditText editText = (EditText) input;
                RelativeLayout viewHolder = (RelativeLayout) container;
                TextView textView = (TextView) view;
                AlertDialog bindDialog = dialog;
                int i = PaymentActivity.initMarker;
                Objects.requireNonNull(activity);
                // Starts as invalid and is cleared only when the code is non-empty and has length
                // 6. Only the length is checked, so any six characters pass, e.g. "12ab34". An
                // empty field gets its own message instead of the length message.
                boolean invalid = true;
                editText.setError(null);
                String code = editText.getText().toString();
                if (code.isEmpty()) {
                    editText.setError(activity.getString(R.string.provide_confirmation_code_message));
                } else if (code.length() != 6) {
                    editText.setError(activity.getString(R.string.pin_should_be_six_digits_message));
                } else {
                    invalid = false;
                }
                if (!invalid) {
                    // The progress container is shown and the text hidden before the background
                    // task is queued, so the progress state is visible while the check runs.
                    viewHolder.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.INVISIBLE);
                    BackgroundExecutor.getInstance().executor.execute(new LicenseCheckTask(activity, code, viewHolder, bindDialog, textView));
                }
            }
            case 1 -> {
                HomeFragment fragment = (HomeFragment) owner;
                DownloadTask task = (DownloadTask) input;
                LinearLayout root = (LinearLayout) container;
                View widget = (View) view;
                AlertDialog bindDialog = dialog;
                DownloadManager manager = fragment.downloadManager;
                Objects.requireNonNull(manager);
                // drop the task from the manager unless it is the active one
                if (task != null && !task.equals(manager.currentTask) && task.state == 7) {
                    manager.queue.remove(task);
                    if (manager.listener != null) {
                        // The notification is posted to the main looper as UiRunnable mode 4, and
                        // only when the manager has a listener.
                        new Handler(Looper.getMainLooper()).post(new UiRunnable(manager, 4));
                    }
                }
                BackgroundExecutor.getInstance().executor.execute(new ActionRunnable(fragment, task));
                root.removeView(widget);
                // The row is removed first; the dialog closes only when getQueuedTasks reports
                // nothing left.
                if (fragment.downloadManager.getQueuedTasks().isEmpty()) {
                    bindDialog.dismiss();
                }
            }
        }
    }
}
