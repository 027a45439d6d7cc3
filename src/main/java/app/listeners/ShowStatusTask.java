/*
 * Main-thread runnable that writes one of two refusal texts into a status view and then reveals
 * it.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.syvatro.quista.R;

/**
 * Shows the promo-code dialog's refusal: kind 0 code no longer valid (status 105), kind 1 code expired
 * (109).
 */
public final class ShowStatusTask implements Runnable {
    public final TextView textView;
    public final int kind;

    public ShowStatusTask(TextView textView, int kind) {
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 0 picks the invalid text, and any other value, such as 1, picks expired. The
        // text is set before the view turns visible, so the view does not appear with its previous
        // text.
        textView.setText(kind == 0 ? R.string.promocode_status_invalid : R.string.promocode_status_expired);
        textView.setVisibility(View.VISIBLE);
    }
}
