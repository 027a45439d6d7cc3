// Stand-in for Play Billing's BillingResult as the buy flow builds it.
package app.util;

public class BillingResult extends p2.d_2 {
    public int responseCode;
}
