// Stand-in for Play Billing's BillingClientStateListener.
package app.util;

public interface BillingStateListener {
    void onSetupFinished(p2.d_2 billingResult);
}
