// Stand-in for Google Mobile Ads' InterstitialAd.load (minified i6.a_2; not served): loads nothing, never calls back.
package i6;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String adUnitId, b6.e_2 request, Object loadCallback) {
    }
}
