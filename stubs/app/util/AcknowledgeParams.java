// Stand-in for Play Billing's AcknowledgePurchaseParams.
package app.util;

public class AcknowledgeParams {
    public String purchaseToken;
}
