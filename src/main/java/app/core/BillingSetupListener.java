/*
 * Receives the billing setup result from BillingManager.connect() and, only on response code 0,
 * marks the manager connected and calls onConnected on each registered listener; any other code
 * changes nothing.
 */
package app.core;

import app.util.BillingStateListener;

public class BillingSetupListener implements BillingStateListener {

    public final BillingManager manager;

    public BillingSetupListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSetupFinished(p2.d_2 billingResult) {
        // Response code 0 means the billing setup succeeded
        if (billingResult.a == 0) {
            this.manager.connected = true;
            if (this.manager.listeners != null && !this.manager.listeners.isEmpty()) {
                for (BillingManager.BillingListener listener : this.manager.listeners) {
                    listener.onConnected();
                }
            }
        }
    }

}
