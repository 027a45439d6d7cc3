/*
 * Holds four click behaviours picked by constructor, each receiving three objects through first,
 * second and third. They confirm a logout, start a background thumbnail load for the payment
 * screen, show the options menu of a downloaded post, or queue the downloads a suggestions dialog
 * offers. The actual logout is left to LogoutConfirmListener. The suggestions dialog is closed by
 * CloseSuggestionsAction, posted to the main looper once queueing is done.
 */
package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.actions.CloseSuggestionsAction;
import app.callbacks.PostActionsCallback;
import app.core.BackgroundExecutor;
import app.download.HomeFragment;
import app.downloads.DownloadAdapter;
import app.downloads.DownloadFragment;
import app.model.SavedPost;
import app.model.TaskInfo;
import app.tasks.LoadThumbnailTask;
import com.google.android.material.navigation.NavigationView;
import com.syvatro.quista.MainActivity;
import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;

import java.util.Objects;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public MultiActionClickListener(MainActivity act, NavigationView nv, View header) {
        kind = 0;
        first = act;
        second = nv;
        third = header;
    }

    public MultiActionClickListener(PaymentActivity act, RelativeLayout layout, TextView text) {
        kind = 1;
        first = act;
        second = layout;
        third = text;
    }

    public MultiActionClickListener(DownloadAdapter adapter, DownloadAdapter.DownloadViewHolder holder, SavedPost post) {
        kind = 2;
        first = adapter;
        second = holder;
        third = post;
    }

    public MultiActionClickListener(HomeFragment frag, TaskInfo task, androidx.appcompat.app.AlertDialog dlg) {
        kind = 3;
        first = frag;
        second = task;
        third = dlg;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity act = (MainActivity) first;
                NavigationView nv = (NavigationView) second;
                View header = (View) third;
                int noOpCode = MainActivity.NO_OP_CODE;
                Objects.requireNonNull(act);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(act);
                builder.setTitle(R.string.note_title);
                builder.setMessage(R.string.confirm_logout_message);
                // Only Yes carries a listener; Cancel passes null, so it just closes the dialog.
                builder.setPositiveButton(R.string.dialog_btn_yes_title, new LogoutConfirmListener(act, nv, header))
                        .setNegativeButton(R.string.dialog_btn_cancel_title, null);
                Dialog dialog = builder.create();
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(act.getResources().getDrawable(R.drawable.dialog_default_bg, act.getTheme()));
                break;
            }
            case 1: {
                PaymentActivity act = (PaymentActivity) first;
                RelativeLayout layout = (RelativeLayout) second;
                TextView text = (TextView) third;
                int noOpCode = PaymentActivity.NO_OP_CODE;
                Objects.requireNonNull(act);
                // The layout is made visible on the click thread before the task goes to the
                // shared executor. LoadThumbnailTask receives the same layout and text view.
                layout.setVisibility(View.VISIBLE);
                BackgroundExecutor bgExec = BackgroundExecutor.getInstance();
                LoadThumbnailTask task = new LoadThumbnailTask(act, layout, text);
                bgExec.executor.execute(task);
                break;
            }
            case 2: {
                DownloadAdapter adapter = (DownloadAdapter) first;
                DownloadAdapter.DownloadViewHolder holder = (DownloadAdapter.DownloadViewHolder) second;
                SavedPost post = (SavedPost) third;
                DownloadAdapter.MoreOptionsListener listener = adapter.listener;
                ImageButton moreButton = holder.moreButton;
                // The adapter's listener is cast to DownloadFragment, so this kind requires it to
                // be one. That fragment supplies the popup's context and later handles the chosen
                // item.
                DownloadFragment fragment = (DownloadFragment) listener;
                Context context;
                PopupMenu popup = new PopupMenu(context = fragment.context, moreButton);
                popup.getMenuInflater().inflate(R.menu.saved_post_options, popup.getMenu());
                // Shows the popup; fails when it has no anchor.
                popup.show();
                String caption = post.caption;
                // The copy options depend on the caption. Null or empty hides all three. Text
                // without '#' keeps only copy-all, under the alternate title. Text with '#' keeps
                // all three. For example, "sunset" leaves one item and "sunset #beach" leaves
                // three.
                if (caption != null && !caption.isEmpty()) {
                    if (!post.caption.contains("#")) {
                        popup.getMenu().findItem(R.id.saved_post_copy_tags_option).setVisible(false);
                        popup.getMenu().findItem(R.id.saved_post_copy_caption_option).setVisible(false);
                        popup.getMenu().findItem(R.id.saved_post_copy_all_option)
                                .setTitle(R.string.copy_caption_option_alt_title);
                    }
                } else {
                    popup.getMenu().findItem(R.id.saved_post_copy_all_option).setVisible(false);
                    popup.getMenu().findItem(R.id.saved_post_copy_caption_option).setVisible(false);
                    popup.getMenu().findItem(R.id.saved_post_copy_tags_option).setVisible(false);
                }
                // Item clicks go to PostActionsCallback with the fragment and this post.
                popup.setOnMenuItemClickListener(new PostActionsCallback(fragment, post));
                break;
            }
            default: {
                HomeFragment frag = (HomeFragment) first;
                TaskInfo task = (TaskInfo) second;
                androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) third;
                int defaultMode = HomeFragment.DEFAULT_MODE;
                Objects.requireNonNull(frag);
                // Ids 0 to 2 queue the path as is, and 3 queues it with "#Thumbnail" appended. Id
                // 4 queues each URL in items, in order. Any other id queues nothing but still
                // closes the dialog.
                switch (task.id) {
                    case 0: case 1: case 2:
                        frag.downloadManager.enqueue(frag.downloadManager.createTask(task.path, frag), true);
                        break;
                    case 3:
                        frag.downloadManager.enqueue(frag.downloadManager.createTask(task.path + "#Thumbnail", frag), true);
                        break;
                    case 4:
                        for (String url : task.items) {
                            frag.downloadManager.enqueue(frag.downloadManager.createTask(url, frag), true);
                        }
                        break;
                }
                // Posted to the main looper after every task is queued, so CloseSuggestionsAction runs on the
                // UI thread.
                new Handler(Looper.getMainLooper()).post(new CloseSuggestionsAction(dialog));
                break;
            }
        }
    }
}
