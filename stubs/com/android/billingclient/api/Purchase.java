// Stand-in for Play Billing's Purchase: a purchase's JSON as the Play Store would send it.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public final JSONObject c;

    /**
     * The signature argument is dropped, unlike Play Billing's Purchase, which keeps it for
     * getSignature().
     */
    public Purchase(String json, String signature) throws JSONException {
        this.c = new JSONObject(json);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = c.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        } else if (c.has("productId")) {
            skus.add(c.optString("productId"));
        }
        return skus;
    }

    public static class PurchasesResult {
        public final List<Purchase> a;

        /**
         * The billing result is dropped, unlike Play Billing's PurchasesResult, which keeps it and
         * returns it from getBillingResult().
         */
        public PurchasesResult(p2.d_2 result, List<Purchase> purchases) {
            this.a = purchases;
        }
    }
}
