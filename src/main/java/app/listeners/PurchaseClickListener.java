/*
 * Starts an in-app purchase for the plan selected on the payment screen, or closes that screen. In
 * purchase mode it finds the first checked plan, matches it to a SkuDetails held by the
 * BillingManager, builds purchase parameters and runs capability checks against the billing
 * client. The first failed check passes a preset BillingResult to client.d and stops. When every
 * check passes, it builds a Bundle of buy-intent extras, fetches the buy intent through a Future
 * with a five-second wait and launches ProxyBillingActivity with it. Any other mode finishes the
 * activity.
 */
package app.listeners;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.billing.BillingLogger;
import app.core.BillingManager;
import app.util.BillingParams;
import app.util.BillingResult;
import app.util.BuyIntentCallable;
import app.util.PresetConstants;
import app.util.SimpleBuyIntentCallable;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.syvatro.quista.PaymentActivity;
import com.syvatro.quista.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseClickListener implements View.OnClickListener {
    
    /**
     * Any value other than 0 takes the close path, not only 1.
     */
    public final int mode; // 0=purchase, 1=close
    public final PaymentActivity activity;

    public PurchaseClickListener(PaymentActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.mode == 0) {
            PaymentActivity paymentActivity = this.activity;
            // Plans are scanned in skuItems order, and only the first checked one is used, because
            // every path inside the match returns or throws.
            Iterator<PaymentActivity.PlanOption> it = Arrays.asList(paymentActivity.skuItems).iterator();
            while (it.hasNext()) {
                PaymentActivity.PlanOption item = it.next();
                if (item.radioButton.isChecked()) {
                    BillingManager manager = paymentActivity.billingManager;
                    String sku = item.sku;
                    // Linear search for the SkuDetails whose a() equals the plan's sku. If none
                    // matches, selected stays null.
                    Iterator<SkuDetails> it2 = manager.skuDetails.iterator();
                    SkuDetails selected = null;
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        SkuDetails det = it2.next();
                        if (sku.equals(det.a())) {
                            selected = det;
                            break;
                        }
                    }
                    ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                    // A failed match adds null, which the loop below rejects with
                    // IllegalArgumentException, ending the click before any billing call.
                    skuDetailsList.add(selected);
                    if (!skuDetailsList.isEmpty()) {
                        for (int k = 0; k < skuDetailsList.size(); k++) {
                            if (skuDetailsList.get(k) == null) {
                                throw new IllegalArgumentException("SKU cannot be null.");
                            }
                        }
                        // With several entries, each must share the first entry's b() value and
                        // its c() value. An entry is exempt from both checks when its own b() or
                        // the first entry's b() is "play_pass_subs".
                        if (skuDetailsList.size() > 1) {
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            String type = skuDetails.b();
                            int typeCount = skuDetailsList.size();
                            for (int index = 0; index < typeCount; index++) {
                                SkuDetails skuDetails2 = skuDetailsList.get(index);
                                if (!"play_pass_subs".equals(type) && !"play_pass_subs".equals(skuDetails2.b()) && !type.equals(skuDetails2.b())) {
                                    throw new IllegalArgumentException("SKUs should have the same type.");
                                }
                            }
                            String packageName = skuDetails.c();
                            int count = skuDetailsList.size();
                            for (int i = 0; i < count; i++) {
                                SkuDetails skuDetails3 = skuDetailsList.get(i);
                                if (!"play_pass_subs".equals(type) && !"play_pass_subs".equals(skuDetails3.b()) && !packageName.equals(skuDetails3.c())) {
                                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                                }
                            }
                        }
                        // Only hasPackageName depends on the selected detail (true when its c() is
                        // non-empty). The other fields stay null, 0 or false, so they add no keys
                        // to the bundle below and do not trigger the checks.
                        BillingParams params = new BillingParams();
                        params.hasPackageName = !skuDetailsList.get(0).c().isEmpty();
                        params.accountId = null;
                        params.obfuscatedProfileId = null;
                        params.oldSkuPurchaseToken = null;
                        params.prorationMode = 0;
                        params.skuDetailsList = skuDetailsList;
                        params.vr = false;
                        com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) manager.billingClient;
                        // If client.a() is false, nothing below runs and CLIENT_NOT_READY is
                        // passed to client.d instead.
                        if (client.a()) {
                            ArrayList<SkuDetails> list = new ArrayList<>();
                            list.addAll(params.skuDetailsList);
                            SkuDetails firstDetails = list.get(0);
                            String itemType = firstDetails.b();
                            // Each failed capability check logs a warning, passes its preset
                            // result to client.d and returns, so the first unsupported feature
                            // decides the outcome.
                            if (itemType.equals("subs") && !client.h) {
                                BillingLogger.logWarning("BillingClient", "Current client doesn't support subscriptions.");
                                client.d(PresetConstants.SUBSCRIPTIONS_NOT_SUPPORTED);
                                return;
                            }
                            // With the params set above, this is true exactly when the first
                            // detail has a non-empty c(). For example, c() = "x" makes the
                            // purchase require client.j.
                            boolean hasExtraParams = params.vr || params.accountId != null || params.obfuscatedProfileId != null || params.prorationMode != 0 || params.hasPackageName;
                            if (hasExtraParams && !client.j) {
                                BillingLogger.logWarning("BillingClient", "Current client doesn't support extra params for buy intent.");
                                client.d(PresetConstants.EXTRA_PARAMS_NOT_SUPPORTED);
                                return;
                            }
                            if (list.size() > 1 && !client.o) {
                                BillingLogger.logWarning("BillingClient", "Current client doesn't support multi-item purchases.");
                                client.d(PresetConstants.MULTI_ITEM_NOT_SUPPORTED);
                                return;
                            }
                            // Joins the String.valueOf of each detail with ", ". Two details A and
                            // B give "A, B", and a single detail gives just its own text. The
                            // result is used only in log messages.
                            String str = "";
                            for (int i2 = 0; i2 < list.size(); i2++) {
                                String valueOf = String.valueOf(str);
                                String valueOf2 = String.valueOf(list.get(i2));
                                int length = valueOf.length();
                                int length2 = valueOf2.length();
                                StringBuilder sb = new StringBuilder(length + length2);
                                sb.append(valueOf);
                                sb.append(valueOf2);
                                str = sb.toString();
                                if (i2 < list.size() - 1) {
                                    str = String.valueOf(str).concat(", ");
                                }
                            }
                            int length3 = String.valueOf(str).length();
                            int length4 = itemType.length();
                            // 41 is the combined length of the two fixed pieces: 28 for
                            // "Constructing buy intent for " and 13 for ", item type: ". The
                            // builder therefore needs no resize.
                            StringBuilder sb2 = new StringBuilder(length3 + 41 + length4);
                            sb2.append("Constructing buy intent for ");
                            sb2.append(str);
                            sb2.append(", item type: ");
                            sb2.append(itemType);
                            BillingLogger.logDebug("BillingClient", sb2.toString());
                            Callable callable;
                            // When client.j is true, the extended callable is built with a Bundle
                            // of extras and an API version. Otherwise SimpleBuyIntentCallable gets
                            // only the first detail and the item type.
                            if (client.j) {
                                boolean pendingSupported = client.k;
                                boolean pendingEnabled = client.p;
                                String libraryVersion = client.b;
                                Bundle bundle = new Bundle();
                                // Each optional extra is added only when it is set, so absent
                                // values do not appear as keys at all.
                                bundle.putString("playBillingLibraryVersion", libraryVersion);
                                if (params.prorationMode != 0) {
                                    bundle.putInt("prorationMode", params.prorationMode);
                                }
                                if (!TextUtils.isEmpty(params.accountId)) {
                                    bundle.putString("accountId", params.accountId);
                                }
                                if (!TextUtils.isEmpty(params.obfuscatedProfileId)) {
                                    bundle.putString("obfuscatedProfileId", params.obfuscatedProfileId);
                                }
                                if (params.vr) {
                                    bundle.putBoolean("vr", true);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                }
                                if (!TextUtils.isEmpty(params.oldSkuPurchaseToken)) {
                                    bundle.putString("oldSkuPurchaseToken", params.oldSkuPurchaseToken);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("oldSkuPurchaseId", null);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("paymentsPurchaseParams", null);
                                }
                                // Pending purchases are flagged only when both client.k and
                                // client.p are true.
                                if (pendingSupported && pendingEnabled) {
                                    bundle.putBoolean("enablePendingPurchases", true);
                                }
                                // The offer lists get one entry per detail even when the value is
                                // empty or 0, so their indices stay aligned with list. The
                                // matching boolean records whether any entry is non-empty, and a
                                // list goes into the bundle only then.
                                ArrayList<String> arr = new ArrayList<>();
                                ArrayList<String> offerToken = new ArrayList<>();
                                ArrayList<String> offerId = new ArrayList<>();
                                ArrayList<Integer> offerType = new ArrayList<>();
                                ArrayList<String> serialDocId = new ArrayList<>();
                                boolean tokens = false;
                                boolean ids = false;
                                boolean types = false;
                                boolean docs = false;
                                int size2 = list.size();
                                for (int index = 0; index < size2; index++) {
                                    SkuDetails details = list.get(index);
                                    // Tokens are collected only when non-empty, so
                                    // skuDetailsTokens can be shorter than list.
                                    if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                        arr.add(details.b.optString("skuDetailsToken"));
                                    }
                                    String offerToken2 = "";
                                    String originalJson = details.a;
                                    // details.a is parsed as a JSON object. If it does not parse,
                                    // the exception is ignored and the offer token for that entry
                                    // stays empty.
                                    try {
                                        offerToken2 = new JSONObject(originalJson).optString("offer_id_token");
                                    } catch (JSONException e) {
                                    }
                                    String offerIdValue = details.b.optString("offer_id");
                                    int offerTypeValue = details.b.optInt("offer_type");
                                    String serialDoc = details.b.optString("serializedDocid");
                                    offerToken.add(offerToken2);
                                    tokens |= !TextUtils.isEmpty(offerToken2);
                                    offerId.add(offerIdValue);
                                    ids |= !TextUtils.isEmpty(offerIdValue);
                                    offerType.add(Integer.valueOf(offerTypeValue));
                                    types |= offerTypeValue != 0;
                                    docs |= !TextUtils.isEmpty(serialDoc);
                                    serialDocId.add(serialDoc);
                                }
                                if (!arr.isEmpty()) {
                                    bundle.putStringArrayList("skuDetailsTokens", arr);
                                }
                                // Offer tokens require client.m. Without it,
                                // OFFER_TOKEN_NOT_SUPPORTED is reported and the purchase stops
                                // before anything else is added.
                                if (tokens) {
                                    if (!client.m) {
                                        client.d(PresetConstants.OFFER_TOKEN_NOT_SUPPORTED);
                                        return;
                                    }
                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerToken);
                                }
                                if (ids) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerId);
                                }
                                if (types) {
                                    bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerType);
                                }
                                if (docs) {
                                    bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serialDocId);
                                }
                                // This local flag, not params.hasPackageName, drives the API
                                // version choice below; both are derived from the first detail's
                                // c().
                                boolean hasPackageName = false;
                                if (!TextUtils.isEmpty(firstDetails.c())) {
                                    bundle.putString("skuPackageName", firstDetails.c());
                                    hasPackageName = true;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    bundle.putString("accountName", null);
                                }
                                // Details after the first go into additionalSkus and
                                // additionalSkuTypes in order, so three details give two entries
                                // in each list.
                                if (list.size() > 1) {
                                    ArrayList<String> skuList = new ArrayList<>(list.size() - 1);
                                    ArrayList<String> skuTypeList = new ArrayList<>(list.size() - 1);
                                    for (int index = 1; index < list.size(); index++) {
                                        skuList.add(list.get(index).a());
                                        skuTypeList.add(list.get(index).b());
                                    }
                                    bundle.putStringArrayList("additionalSkus", skuList);
                                    bundle.putStringArrayList("additionalSkuTypes", skuTypeList);
                                }
                                // A PROXY_PACKAGE extra on the activity's intent is forwarded
                                // together with that package's versionName, looked up through the
                                // package manager from client.e. If the package is not installed,
                                // the version is sent as "package not found".
                                if (!TextUtils.isEmpty(this.activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                    String stringExtra = this.activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                    bundle.putString("proxyPackage", stringExtra);
                                    try {
                                        bundle.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(stringExtra, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException e2) {
                                        bundle.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                int apiVersion;
                                // The first matching rule wins: client.n with a package name gives
                                // 15, else client.k gives 9, else 6 without vr or 7 with it. For
                                // example, n true but no package name, k false and vr false yields
                                // 6.
                                if (client.n && hasPackageName) {
                                    apiVersion = 15;
                                } else if (client.k) {
                                    apiVersion = 9;
                                } else if (!params.vr) {
                                    apiVersion = 6;
                                } else {
                                    apiVersion = 7;
                                }
                                callable = new BuyIntentCallable(client, apiVersion, firstDetails, itemType, params, bundle);
                            } else {
                                callable = new SimpleBuyIntentCallable(client, firstDetails, itemType);
                            }
                            // The callable is handed to client.f with a 5000 ms argument, and get
                            // waits at most 5000 ms for the resulting Bundle.
                            Future submit = client.f(callable, 5000L, null, client.c);
                            try {
                                Bundle buyIntentBundle = (Bundle) submit.get(5000L, TimeUnit.MILLISECONDS);
                                // The debug message is read only for logging. A non-zero response
                                // code is wrapped in a new BillingResult and passed to client.d,
                                // and nothing is launched.
                                int responseCode = BillingLogger.getResponseCode(buyIntentBundle, "BillingClient");
                                BillingLogger.getDebugMessage(buyIntentBundle, "BillingClient");
                                if (responseCode != 0) {
                                    // 52 fits the 41-character prefix plus the longest int text,
                                    // "-2147483648", at 11 characters.
                                    StringBuilder sb3 = new StringBuilder(52);
                                    sb3.append("Unable to buy item, Error response code: ");
                                    sb3.append(responseCode);
                                    BillingLogger.logWarning("BillingClient", sb3.toString());
                                    BillingResult billingResult4 = new BillingResult();
                                    billingResult4.responseCode = responseCode;
                                    client.d(billingResult4);
                                    return;
                                }
                                // On success, the PendingIntent stored under BUY_INTENT is put in
                                // an Intent that starts ProxyBillingActivity from this activity.
                                Intent intent = new Intent(this.activity, ProxyBillingActivity.class);
                                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                this.activity.startActivity(intent);
                            } catch (TimeoutException | CancellationException e3) {
                                int length5 = String.valueOf(str).length();
                                // 68 is the length of the two fixed pieces, 50 plus 18. The
                                // message below uses 69 because "Exception" is one character
                                // longer than "Time out".
                                StringBuilder sb4 = new StringBuilder(length5 + 68);
                                sb4.append("Time out while launching billing flow: ; for sku: ");
                                sb4.append(str);
                                sb4.append("; try to reconnect");
                                BillingLogger.logWarning("BillingClient", sb4.toString());
                                client.d(PresetConstants.SERVICE_TIMEOUT);
                                return;
                            } catch (Exception e4) {
                                int length6 = String.valueOf(str).length();
                                StringBuilder sb5 = new StringBuilder(length6 + 69);
                                sb5.append("Exception while launching billing flow: ; for sku: ");
                                sb5.append(str);
                                sb5.append("; try to reconnect");
                                BillingLogger.logWarning("BillingClient", sb5.toString());
                                client.d(PresetConstants.CLIENT_NOT_READY);
                                return;
                            }
                            BillingResult okResult = PresetConstants.OK;
                            return;
                        }
                        client.d(PresetConstants.CLIENT_NOT_READY);
                        return;
                    }
                    throw new IllegalArgumentException("SkuDetails must be provided.");
                }
            }
            // Reached only when no plan's radio button is checked; duration 0 is
            // Toast.LENGTH_SHORT.
            Toast.makeText(paymentActivity.getApplicationContext(), (int) R.string.no_selected_subscription_message, 0).show();
            return;
        }
        PaymentActivity current = this.activity;
        int i4 = PaymentActivity.initMarker;
        // The close path finishes the activity without touching the billing client.
        current.finish();
    }
}
