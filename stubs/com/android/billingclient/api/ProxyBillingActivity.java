// Stand-in for Play Billing's ProxyBillingActivity (the buy flow never gets this far here).
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
