// Stand-in for Play Billing's purchases-updated receiver. Purchases only ever come from the Play
// Store, which is not here: a broadcast is ignored.
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingBroadcastReceiver extends BroadcastReceiver {
    public boolean registered;
    public androidx.appcompat.widget.a0_2 holder;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
