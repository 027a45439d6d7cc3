// Stand-in for Play Billing's purchases query (minified c_2): with no billing service there are no
// purchases to read.
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public class c_2 implements Callable<Purchase.PurchasesResult> {

    public final BillingClientImpl client;

    public c_2(BillingClientImpl client, String skuType) {
        this.client = client;
    }

    @Override
    public Purchase.PurchasesResult call() {
        return new Purchase.PurchasesResult(client.e(), null);
    }
}
