/*
 * Builds and shows, on the main thread, the dialog offered when a download needs a login, using
 * the runner's fragment context.
 */
package app.state;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.download.DownloadTaskRunner;
import app.listeners.ActionClickListener;
import app.listeners.DialogActionListener2;
import com.syvatro.quista.R;

/**
 * Posted on the main thread for error codes 2 and 4: the post needs an Instagram login. One button
 * opens the login screen and keeps the session, the other clears the session first.
 */
public final class LoginRequiredTask implements Runnable {
    public final DownloadTaskRunner runner;

    public LoginRequiredTask(DownloadTaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public final void run() {
        // Inflated with no parent; the dialog takes the view through setView.
        View view = LayoutInflater.from(runner.fragment.context).inflate(R.layout.dialog_login_required, null);
        AlertDialog dialog = new AlertDialog.Builder(runner.fragment.context)
                .setTitle(R.string.login_required_dialog_title)
                .setView(view)
                .create();
        // The dialog is created before the listeners, so each button listener receives the dialog
        // it belongs to, alongside the runner.
        view.findViewById(R.id.login_required_login_btn).setOnClickListener(new ActionClickListener(runner, dialog));
        view.findViewById(R.id.login_required_relogin_btn).setOnClickListener(new DialogActionListener2(runner, dialog));
        dialog.show();
    }
}
