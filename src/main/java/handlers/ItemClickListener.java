/*
 * Each plan row has one listener, which keeps the plan it stands for. A click walks
 * activity.skuItems and selects the matching plan while deselecting all the others.
 */
package handlers;

import android.view.View;

import com.syvatro.quista.PaymentActivity;

/**
 * A tap on a plan row selects that plan and clears every other row.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final PaymentActivity activity;
    public final PaymentActivity.PlanOption option;

    public ItemClickListener(PaymentActivity activity, PaymentActivity.PlanOption option) {
        this.activity = activity;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        for (PaymentActivity.PlanOption item : activity.skuItems) {
            // Matching uses equals, so exactly the plans equal to this row's option end up
            // selected.
            item.setSelected(item.equals(option));
        }
    }
}
