// Stand-in for Play Billing's BillingClient.
package com.android.billingclient.api;

public abstract class BillingClient extends a_2 {

    public abstract boolean isReady();
}
