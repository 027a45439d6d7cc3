/*
 * Acts as both the Runnable that builds the confirmation dialog and the positive-button listener.
 * run creates a second instance with kind 1 for the button, and that instance's onClick calls
 * cancel on the fragment's DownloadManager.
 */
package app.download;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.model.DownloadTask;
import com.syvatro.quista.R;

/**
 * Asks before the current download is cancelled; the positive button cancels it through the manager.
 * Kind 0 shows the dialog, any other kind is the positive button.
 */
public final class RunnerTaskAction implements Runnable, DialogInterface.OnClickListener {
    public final DownloadTaskRunner runner;
    public final DownloadTask task;
    public final int kind;

    public RunnerTaskAction(DownloadTaskRunner runner, DownloadTask task, int kind) {
        this.runner = runner;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Built on the fragment's context, so it must run on the main thread; the negative button
        // only closes the dialog.
        new AlertDialog.Builder(runner.fragment.context)
                .setTitle(R.string.cancel_download_dialog_title)
                .setMessage(R.string.cancel_download_dialog_message)
                .setPositiveButton(R.string.cancel_download_dialog_positive_btn, new RunnerTaskAction(runner, task, 1))
                .setNegativeButton(R.string.cancel_download_dialog_negative_btn, NoOpClickListener.INSTANCE)
                .create().show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        runner.fragment.downloadManager.cancel();
    }
}
