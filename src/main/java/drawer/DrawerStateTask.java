/*
 * A Runnable whose job depends on which constructor built it: the constructor sets kind and keeps
 * the target, and run casts the target back according to kind. Kind 0, from the drawer toggle,
 * does nothing.
 */
package drawer;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;

import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;

/**
 * The value of kind picks the job: 0 runs (in the background) on each drawer state change and has
 * nothing to do; 1 (UI thread) tells the Premium screen that the plan list could not be read.
 */
public final class DrawerStateTask implements Runnable {
    public final int kind;
    public final Object target;

    public DrawerStateTask(ActionBarDrawerToggle toggle) {
        this.kind = 0;
        this.target = toggle;
    }

    public DrawerStateTask(PaymentActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    @Override
    public void run() {
        // Any kind other than 1 leaves run with no effect.
        if (kind == 1) {
            PaymentActivity activity = (PaymentActivity) target;
            // Shows the error text and makes it visible; the list area is left as it is.
            activity.errorTextView.setText(R.string.sku_list_error_message);
            activity.errorTextView.setVisibility(View.VISIBLE);
        }
    }
}
