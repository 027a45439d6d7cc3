// Stand-in for Play Billing's SkuDetailsParams.
package util;

import java.util.List;

public class SkuQuery {
    public String skuType;
    public List<String> skuList;
}
