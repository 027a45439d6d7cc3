// Stand-in for Play Billing's BillingResult as the app's preset results see it (minified app.util.d_2).
package app.util;

public class d_2 extends BillingResult {
}
