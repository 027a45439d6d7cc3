// Stand-in for Play Billing's broadcast holder (minified, named androidx.appcompat.widget.a0_2):
// the context and the purchases-updated receiver.
package androidx.appcompat.widget;

import android.content.Context;

import app.util.BillingBroadcastReceiver;

public class a0_2 {
    public Context n;
    public BillingBroadcastReceiver o;

    /** Unregisters the receiver if it was registered. */
    public void l() {
        if (o.registered) {
            n.unregisterReceiver(o);
            o.registered = false;
        }
    }
}
