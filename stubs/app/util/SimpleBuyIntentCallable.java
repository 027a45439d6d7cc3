// Stand-in for Play Billing's acknowledge and simple buy-intent calls. With no billing service they
// answer "billing unavailable" (3) and start nothing.
package app.util;

import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;

import java.util.concurrent.Callable;

public class SimpleBuyIntentCallable implements Callable<Bundle> {

    public SimpleBuyIntentCallable(b_2 client, AcknowledgeParams params, AcknowledgePurchaseResponseListener listener) {
    }

    public SimpleBuyIntentCallable(b_2 client, SkuDetails skuDetails, String skuType) {
    }

    @Override
    public Bundle call() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }
}
