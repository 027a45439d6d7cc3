// Stand-in for Play Billing's BillingClientImpl: holds the state the app's inlined setup code reads
// (state 0, the application context, the purchases receiver), so that setup looks for the Play
// Store billing service, finds none and reports billing unavailable.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.util.BillingBroadcastReceiver;

public class BillingClientImpl extends b_2 {

    public BillingClientImpl(String version, boolean enablePendingPurchases, Context context,
            PurchasesUpdatedListener listener) {
        this.a = 0;
        this.b = version;
        this.p = enablePendingPurchases;
        this.c = new Handler(Looper.getMainLooper());
        this.e = context.getApplicationContext();
        this.purchasesListener = listener;
        this.d = new androidx.appcompat.widget.a0_2();
        this.d.n = this.e;
        this.d.o = new BillingBroadcastReceiver();
        this.d.o.holder = this.d;
    }
}
