// Stand-in for Play Billing's buy-intent call with extra params. With no billing service it answers
// "billing unavailable" (3) and starts nothing.
package app.util;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;

import java.util.concurrent.Callable;

public class BuyIntentCallable implements Callable<Bundle> {

    /**
     * Every argument is ignored, so the answer is the same for any SKU, type or params.
     */
    public BuyIntentCallable(b_2 client, int apiVersion, SkuDetails skuDetails, String skuType, BillingParams params, Bundle extras) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }
}
