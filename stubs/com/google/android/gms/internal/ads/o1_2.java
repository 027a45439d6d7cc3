// Stand-in for Google Mobile Ads' rewarded-ad loader (minified o1_2; not served): has no remote service, so nothing loads.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class o1_2 {
    public final d7.w00 a;
    public final Context b;

    public o1_2(Context context, String adUnitId) {
        this.a = null;
        this.b = context;
    }
}
