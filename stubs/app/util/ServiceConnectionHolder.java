// Stand-in for Play Billing's connection to the billing service. No billing service exists here,
// so nothing ever connects through it.
package app.util;

import android.content.ComponentName;
import android.os.IBinder;

import com.android.billingclient.api.BillingClientImpl;

public class ServiceConnectionHolder extends p2.j_2 {
    /**
     * The client and listener are dropped, so setup never reports back; Play Billing's connection
     * keeps the listener to report setup finished and disconnects.
     */
    public ServiceConnectionHolder(BillingClientImpl client, BillingStateListener listener) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
