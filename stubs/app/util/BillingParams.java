// Stand-in for Play Billing's BillingFlowParams.
package app.util;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public class BillingParams {
    public boolean hasPackageName, vr;
    public String accountId, obfuscatedProfileId, oldSkuPurchaseToken;
    public int prorationMode;
    public ArrayList<SkuDetails> skuDetailsList;
}
