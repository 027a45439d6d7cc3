// Stand-in for Play Billing's client base type (minified a_2): the SKU-details query.
package com.android.billingclient.api;

public abstract class a_2 {

    public abstract void b(util.SkuQuery query, SkuDetailsResponseListener listener);
}
