/*
 * Works like ActionClickListener but with six kinds: the constructor chosen fixes kind and the
 * pair of objects in first and second, and onClick casts them back. The kinds cover resetting the
 * rate-app counter, leaving a payment dialog for the promo-code dialog, opening a saved post, and
 * opening a saved video. They also cover forcing a fresh login after clearing the session, and
 * running a wrapped listener before cancelling its dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.core.SessionState;
import app.download.DownloadTaskRunner;
import app.downloads.DownloadAdapter;
import app.downloads.SavedPostAdapter;
import app.model.SavedPost;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.VideoActivity;
import com.syvatro.quista.ViewPostActivity;
import com.syvatro.quista.ui.LogInToInstaActivity;

import java.util.Objects;

public final class DialogActionListener2 implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogActionListener2(MainActivity activity, com.google.android.material.bottomsheet.BottomSheetDialog sheet) {
        this.kind = 0;
        this.first = activity;
        this.second = sheet;
    }

    public DialogActionListener2(PaymentActivity activity, androidx.appcompat.app.AlertDialog dialog) {
        this.kind = 1;
        this.first = activity;
        this.second = dialog;
    }

    public DialogActionListener2(DownloadAdapter adapter, SavedPost post) {
        this.kind = 2;
        this.first = adapter;
        this.second = post;
    }

    public DialogActionListener2(SavedPostAdapter adapter, SavedPost post) {
        this.kind = 3;
        this.first = adapter;
        this.second = post;
    }

    public DialogActionListener2(DownloadTaskRunner runner, androidx.appcompat.app.AlertDialog dialog) {
        this.kind = 4;
        this.first = runner;
        this.second = dialog;
    }

    public DialogActionListener2(View.OnClickListener listener, androidx.appcompat.app.AlertDialog dialog) {
        this.kind = 5;
        this.first = listener;
        this.second = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MainActivity act = (MainActivity) this.first;
                com.google.android.material.bottomsheet.BottomSheetDialog sheet = (com.google.android.material.bottomsheet.BottomSheetDialog) this.second;
                // Writes 0 to ShowRateAppCounter rather than disabling the prompt as
                // ActionClickListener's kind 0 does. The sheet may be null.
                act.prefs.edit().putInt("ShowRateAppCounter", 0).apply();
                if (sheet != null) sheet.dismiss();
                break;
            }
            case 1: {
                PaymentActivity paymentActivity = (PaymentActivity) this.first;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) this.second;
                int noOpCode = PaymentActivity.NO_OP_CODE;
                Objects.requireNonNull(paymentActivity);
                // The flag is cleared before saveState so the saved state already holds false. The
                // dialog is dismissed before the promo-code dialog is shown, so the two are never
                // on screen together.
                SessionState.getInstance().ipcFlag = false;
                SessionState.getInstance().saveState(paymentActivity.getApplicationContext());
                dialog.dismiss();
                paymentActivity.showPromocodeDialog();
                break;
            }
            case 2: {
                DownloadAdapter adapter = (DownloadAdapter) this.first;
                SavedPost post = (SavedPost) this.second;
                Objects.requireNonNull(adapter);
                // ViewPostActivity receives both the post id and the post type as extras.
                Intent intent = new Intent(adapter.context, ViewPostActivity.class);
                intent.putExtra("com.syvatro.quista.postId", post.id);
                intent.putExtra("com.syvatro.quista.postType", post.type);
                adapter.context.startActivity(intent);
                break;
            }
            case 3: {
                SavedPostAdapter adapter2 = (SavedPostAdapter) this.first;
                SavedPost post2 = (SavedPost) this.second;
                Objects.requireNonNull(adapter2);
                Intent intent2 = new Intent(adapter2.context, VideoActivity.class);
                intent2.putExtra("com.syvatro.quista.VideoActivity.id", post2.id);
                Context context = adapter2.context;
                // Started for a result with request code 584 only when the adapter lives in
                // ViewPostActivity, so that activity is told when the video screen returns. Any
                // other context starts it plainly. Both branches break, so case 3 never falls into
                // case 4.
                if (context instanceof ViewPostActivity) {
                    ((ViewPostActivity) context).startActivityForResult(intent2, 584);
                    break;
                } else {
                    context.startActivity(intent2);
                    break;
                }
            }
            case 4: {
                DownloadTaskRunner runner = (DownloadTaskRunner) this.first;
                androidx.appcompat.app.AppCompatDialog dialog = (androidx.appcompat.app.AlertDialog) this.second;
                // Login is started before the session is cleared, both through the fragment's
                // context, and the dialog is dismissed last.
                runner.fragment.context.startActivity(new Intent(runner.fragment.context, LogInToInstaActivity.class));
                SessionState.clearSession(runner.fragment.context);
                dialog.dismiss();
                break;
            }
            default:
                View.OnClickListener listener = (View.OnClickListener) this.first;
                Dialog shownDialog = (androidx.appcompat.app.AlertDialog) this.second;
                // Same pass-through as ActionClickListener: the wrapped listener runs with the
                // clicked view, then the dialog is cancelled only if it is still showing.
                // OverlayToggleListener wires its watch-ad button this way.
                if (listener != null) listener.onClick(view);
                if (shownDialog.isShowing()) shownDialog.cancel();
                break;
        }
    }
}
