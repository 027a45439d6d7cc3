/*
 * Acknowledgement callback whose body is empty. It holds no state, so one shared INSTANCE serves
 * every call.
 */
package app.task;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

/**
 * Acknowledge listener for BillingManager.handlePurchase: the result needs no handling.
 */
public final class PurchaseAckListener implements AcknowledgePurchaseResponseListener {

    public static final PurchaseAckListener INSTANCE = new PurchaseAckListener();

    @Override
    public void onAcknowledgePurchaseResponse(p2.d_2 result) {
    }
}
