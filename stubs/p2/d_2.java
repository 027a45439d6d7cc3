// Stand-in for Play Billing's BillingResult (minified p2.d_2): the response code.
package p2;

public class d_2 {
    /**
     * No debug message, unlike BillingResult.
     */
    public int a;
}
