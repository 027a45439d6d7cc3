/*
 * Starts PaymentActivity with an explicit intent on the fragment's context, which is the activity
 * itself, so no new-task flag is needed.
 */
package app.download;

import android.content.Intent;
import android.view.View;

import com.syvatro.quista.PaymentActivity;

/**
 * "Subscribe" in the free-downloads dialog: opens the premium screen.
 */
public final class SubscribeClickListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public SubscribeClickListener(HomeFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.context.startActivity(new Intent(fragment.context, PaymentActivity.class));
    }
}
