/*
 * Main-thread runnable, posted from a background request, that writes a status text chosen by kind
 * into a view and reveals it.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.syvatro.quista.R;

/**
 * Kind 0: the promo-code dialog's refusal for status 107 (code not valid). Kind 1: a
 * new PIN was sent (status 203, resend PIN).
 */
public final class StatusUpdateTask implements Runnable {
    public final TextView textView;
    public final int kind;

    public StatusUpdateTask(TextView textView, int kind) {
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 0 gives the not-valid text, and any other value, such as 1, gives the PIN-sent
        // text.
        textView.setText(kind == 0 ? R.string.promocode_status_not_valid : R.string.pin_status_sent);
        textView.setVisibility(View.VISIBLE);
    }
}
