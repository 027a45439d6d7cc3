// Stand-in for Play Billing's client implementation (minified b_2). There is no Play Store here, so
// the client never binds to a billing service and never becomes ready; every request answers with
// an error result and no purchase ever comes from here.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class b_2 extends BillingClient {

    /** Runs when an acknowledge call times out: nothing to do here. */
    public static final Runnable NO_OP = () -> { };

    /** 0 = disconnected, 1 = connecting, 2 = connected, 3 = closed. */
    public int a;
    public String b;
    public Handler c;
    public androidx.appcompat.widget.a0_2 d;
    public Context e;
    /** The bound billing service; stays null, since nothing binds here. */
    public Object f;
    public p2.j_2 g;
    public boolean h, j, k, m, n, o, p;
    public ExecutorService q;
    public PurchasesUpdatedListener purchasesListener;

    @Override
    public boolean isReady() {
        return a == 2 && f != null && g != null;
    }

    public boolean a() {
        return isReady();
    }

    /** Reports a result with no purchases to the purchases listener. */
    public void d(p2.d_2 result) {
        purchasesListener.onPurchasesUpdated(result, null);
    }

    public Handler c() {
        return Looper.myLooper() == null ? c : new Handler(Looper.myLooper());
    }

    /** Result of a call that could not be sent: disconnected (-1). */
    public p2.d_2 e() {
        p2.d_2 result = new p2.d_2();
        result.a = -1;
        return result;
    }

    /**
     * Here timeoutMillis, onTimeout and handler are ignored, so a slow callable is never cancelled
     * and onTimeout never runs. Play Billing's client instead posts a delayed task to the handler
     * that cancels the future and runs onTimeout.
     */
    public Future<?> f(Callable<?> callable, long timeoutMillis, Runnable onTimeout, Handler handler) {
        if (q == null) {
            q = Executors.newSingleThreadExecutor();
        }
        return q.submit(callable);
    }

    @Override
    public void b(util.SkuQuery query, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(e(), null);
    }
}
