/*
 * Billing callback bound to one manager that turns a SKU query result into cached state and
 * listener notices.
 */
package callbacks;

import app.core.BillingManager;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Receives the plan details of a SKU query: on success caches them in the manager and passes them
 * to its listeners; any other result leaves the screen as it is.
 */
public final class SkuDetailsCallback implements SkuDetailsResponseListener {

    public final BillingManager manager;

    public SkuDetailsCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSkuDetailsResponse(p2.d_2 result, List<SkuDetails> skuDetailsList) {
        if (result.a == 0 && skuDetailsList != null) {
            // The list is cached before the listeners are notified, so a listener reading
            // manager.skuDetails sees the new list. A non-zero result.a or a null list keeps the
            // old cache.
            manager.skuDetails = skuDetailsList;
            manager.notifySkuDetails(skuDetailsList);
        }
    }
}
