/*
 * One click listener with four behaviours, chosen by the constructor that built it. Each
 * constructor fixes kind and stores the two objects that behaviour needs in first and second, and
 * onClick switches on kind and casts them back. Kind 0 closes a rate-app sheet and turns the
 * prompt off. Kind 1 opens a saved video. Kind 2 sends the user to the login screen. Kind 3 runs
 * another listener and then closes its dialog. A null is tolerated only where onClick checks for
 * it: the sheet of kind 0 and the wrapped listener of kind 3.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.core.MediaStoreHelper;
import app.download.DownloadTaskRunner;
import app.downloads.DownloadAdapter;
import app.model.SavedPost;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.VideoActivity;
import com.syvatro.quista.ui.LogInToInstaActivity;

import java.io.File;
import java.util.Objects;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. Only the constructors set it, and any value other than 0, 1 or
     * 2 takes the pass-through branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionClickListener(MainActivity act, com.google.android.material.bottomsheet.BottomSheetDialog sheet) {
        kind = 0;
        first = act;
        second = sheet;
    }

    public ActionClickListener(DownloadAdapter adapter, SavedPost post) {
        kind = 1;
        first = adapter;
        second = post;
    }

    public ActionClickListener(DownloadTaskRunner runner, androidx.appcompat.app.AlertDialog dlg) {
        kind = 2;
        first = runner;
        second = dlg;
    }

    public ActionClickListener(View.OnClickListener cb, androidx.appcompat.app.AlertDialog dlg) {
        kind = 3;
        first = cb;
        second = dlg;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity act = (MainActivity) first;
                com.google.android.material.bottomsheet.BottomSheetDialog sheet = (com.google.android.material.bottomsheet.BottomSheetDialog) second;
                int noOpCode = MainActivity.NO_OP_CODE;
                Objects.requireNonNull(act);
                // The sheet may be null, in which case only the preference is written.
                if (sheet != null) sheet.dismiss();
                act.prefs.edit().putBoolean("ShouldShowRateApp", false).apply();
                break;
            }
            case 1: {
                DownloadAdapter adapter = (DownloadAdapter) first;
                SavedPost post = (SavedPost) second;
                Objects.requireNonNull(adapter);
                Intent intent = new Intent(adapter.context, VideoActivity.class);
                intent.putExtra("com.syvatro.quista.VideoActivity.id", post.id);
                // The Media Store URI is looked up only on API 29 and later, and only while the
                // post has none cached. A found URI is stored on the post, so later clicks skip
                // the lookup; a null result leaves the field null and the lookup runs again next
                // time. The intent carries only the id.
                if (Build.VERSION.SDK_INT >= 29 && post.mediaStoreUri == null) {
                    Uri uri = MediaStoreHelper.findMediaUri(new File(post.fullPath), adapter.context);
                    if (uri != null) post.mediaStoreUri = uri.toString();
                }
                adapter.context.startActivity(intent);
                break;
            }
            case 2: {
                DownloadTaskRunner runner = (DownloadTaskRunner) first;
                androidx.appcompat.app.AppCompatDialog dlg = (androidx.appcompat.app.AlertDialog) second;
                runner.fragment.context.startActivity(new Intent(runner.fragment.context, LogInToInstaActivity.class));
                // The dialog is dismissed only after the login screen has been started.
                dlg.dismiss();
                break;
            }
            default: {
                View.OnClickListener cb = (View.OnClickListener) first;
                Dialog dlg = (androidx.appcompat.app.AlertDialog) second;
                // The wrapped listener, if any, runs first with the clicked view. The dialog is
                // then cancelled only if it is still showing, so a listener that already closed it
                // is not closed twice.
                if (cb != null) cb.onClick(view);
                if (dlg.isShowing()) dlg.cancel();
                break;
            }
        }
    }
}
