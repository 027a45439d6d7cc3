/*
 * A Runnable that carries a position and a total for one of two UI updates. It either removes a
 * post from ViewPostActivity's list or shows download progress as done/total.
 */
package app.listeners;

import app.model.DownloadTaskHolder;
import com.syvatro.quista.ViewPostActivity;

import java.util.Locale;

public final class PostPageTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int first;
    public final int second;

    public PostPageTask(ViewPostActivity vpa, int pos, int total) {
        kind = 0;
        target = vpa;
        first = pos;
        second = total;
    }

    public PostPageTask(DownloadTaskHolder holder, int done, int total) {
        kind = 1;
        target = holder;
        first = done;
        second = total;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ViewPostActivity vpa = (ViewPostActivity) target;
                int pos = first;
                int total = second;
                vpa.adapter.notifyItemRangeRemoved(pos, 1);
                // If the removed post was the last one, the label moves back one; otherwise it
                // keeps the position, clamped at 0. With total 5, removing position 4 shows 3 and
                // removing position 2 shows 2. The activity finishes once posts is empty.
                vpa.updateCountLabel(pos == total - 1 ? pos - 1 : Math.max(pos, 0));
                if (vpa.posts.isEmpty()) vpa.finish();
                break;
            }
            default: {
                DownloadTaskHolder holder = (DownloadTaskHolder) target;
                int done = first;
                int total = second;
                // Formatted with the default locale, so the digits follow the user's locale; 3
                // done of 10 shows "3/10".
                holder.savedCountLabel.setText(String.format(Locale.getDefault(), "%d/%d", done, total));
                break;
            }
        }
    }
}
