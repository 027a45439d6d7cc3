/*
 * Wraps the Play Billing client in a process-wide singleton that connects on creation, loads
 * subscription purchases and fans each result out to registered BillingListener callbacks. The
 * constructor either marks the manager connected at once or calls connect(), whose success later
 * reaches BillingSetupListener and sets connected. queryPurchases fills the cached purchase list
 * once and hands each purchase to handlePurchase, which records the first SKU, notifies listeners
 * and acknowledges unacknowledged purchases. Listeners in the shared list receive onConnected,
 * onPurchase and the error codes 198 and 189 from these paths.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import app.log.BillingLogger;
import app.task.BottomNavListener;
import app.task.PurchaseAckListener;
import app.util.AcknowledgeParams;
import app.util.BillingBroadcastReceiver;
import app.util.PresetConstants;
import app.util.ServiceConnectionHolder;
import app.util.SimpleBuyIntentCallable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class BillingManager {

    public static BillingManager instance;
    public BillingClient billingClient;
    /**
     * Callback targets for every notification below; while the list is empty each notify step does
     * nothing.
     */
    public List<BillingListener> listeners;
    public List<SkuDetails> skuDetails;
    public List<Purchase> purchases;
    /**
     * Despite its name, handlePurchase stores the first SKU id of a purchase here, not the
     * purchase token.
     */
    public String purchaseToken = "";
    /**
     * Set true when the client is ready at construction or when setup reports response code 0.
     */
    public boolean connected;

    public BillingManager(final Context context) {
        this.listeners = new ArrayList<>();
        BottomNavListener purchasesListener = new BottomNavListener(this);
        // A null context fails fast with IllegalArgumentException before any billing client is
        // created.
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        // A client that is already ready skips setup; otherwise connect() runs the setup flow,
        // whose result arrives through BillingSetupListener.
        if ((this.billingClient = new BillingClientImpl(null, true, context, purchasesListener)).isReady()) {
            this.connected = true;
        } else {
            connect();
        }
    }

    /**
     * Runs the client setup: registers the purchases receiver and binds to the Play Store billing
     * service. Without a Play Store it reports billing unavailable (code 3) to the setup listener.
     */
    public void connect() {
        if (!this.billingClient.isReady()) {
            // Each outcome of this method that does not end in a successful bind is passed to this
            // listener at the end.
            BillingSetupListener setupListener = new BillingSetupListener(this);
            BillingClientImpl clientImpl = (BillingClientImpl) this.billingClient;
            p2.d_2 setupResult;
            if (clientImpl.isReady()) {
                BillingLogger.info("BillingClient", "Service connection is valid. No need to re-initialize.");
                setupResult = PresetConstants.OK;
            } else if (clientImpl.a == 1) {
                BillingLogger.warn("BillingClient", "Client is already in the process of connecting to billing service.");
                setupResult = PresetConstants.ALREADY_CONNECTING;
            } else if (clientImpl.a == 3) {
                BillingLogger.warn("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                setupResult = PresetConstants.SERVICE_DISCONNECTED;
            } else {
                // Registers the purchase receiver and binds to the Play Store billing service
                clientImpl.a = 1;
                androidx.appcompat.widget.a0_2 broadcastHolder = clientImpl.d;
                BillingBroadcastReceiver receiver = (BillingBroadcastReceiver) broadcastHolder.o;
                Context receiverContext = (Context) broadcastHolder.n;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // The registered flag keeps the purchases-updated receiver from being registered
                // twice when connect() runs again.
                if (!receiver.registered) {
                    receiverContext.registerReceiver((BillingBroadcastReceiver) receiver.holder.o, filter);
                    receiver.registered = true;
                }
                BillingLogger.info("BillingClient", "Starting in-app billing setup.");
                clientImpl.g = new ServiceConnectionHolder(clientImpl, setupListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                // Only the first service that resolves the bind intent is considered, and it is
                // used only if it belongs to the Play Store package and names a class.
                List<ResolveInfo> services = clientImpl.e.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        String message;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent explicitIntent = new Intent(intent);
                            explicitIntent.setComponent(component);
                            explicitIntent.putExtra("playBillingLibraryVersion", clientImpl.b);
                            // On a successful bind the method returns without reporting a result
                            // here; the setup listener was handed to the ServiceConnectionHolder
                            // instead.
                            if (clientImpl.e.bindService(explicitIntent, clientImpl.g, Context.BIND_AUTO_CREATE)) {
                                BillingLogger.info("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            message = "Connection to Billing service is blocked.";
                        } else {
                            message = "The device doesn't have valid Play Store.";
                        }
                        BillingLogger.warn("BillingClient", message);
                    }
                }
                // Setting the value back from 1 to 0 means a later connect() call does not take
                // the already-connecting branch and can try the setup again.
                clientImpl.a = 0;
                BillingLogger.info("BillingClient", "Billing service unavailable on device.");
                setupResult = PresetConstants.BILLING_UNAVAILABLE;
            }
            setupListener.onSetupFinished(setupResult);
        }
    }

    public void handlePurchase(Purchase purchase) {
        // A purchaseState of 4 maps to state 2 and ends in error 189; any other value, or a
        // missing key with its default of 1, is treated as purchased.
        int state = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
        if (state == 1) {
            if (!purchase.getSkus().isEmpty()) {
                this.purchaseToken = purchase.getSkus().get(0);
            }
            // Each listener sees onPurchase first and then onError with code 198 for the same
            // purchase.
            if (this.listeners != null && !this.listeners.isEmpty()) {
                for (BillingListener listener : this.listeners) {
                    listener.onPurchase(purchase);
                }
            }
            this.notifyError(198);
            // A missing acknowledged key defaults to true, so only purchases that explicitly say
            // false are acknowledged.
            if (!purchase.c.optBoolean("acknowledged", true)) {
                JSONObject purchaseJson = purchase.c;
                // Reads the token field and falls back to purchaseToken when it is absent.
                String purchaseToken = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                } else {
                    AcknowledgeParams params = new AcknowledgeParams();
                    params.purchaseToken = purchaseToken;
                    PurchaseAckListener ackListener = PurchaseAckListener.INSTANCE;
                    BillingClientImpl clientImpl = (BillingClientImpl) this.billingClient;
                    // The acknowledgement only goes out when the client is ready, the token is
                    // non-empty and the client's k flag is set; the other branches send nothing.
                    if (!clientImpl.isReady()) {
                        p2.d_2 disconnected = PresetConstants.SERVICE_DISCONNECTED;
                    } else if (TextUtils.isEmpty(params.purchaseToken)) {
                        BillingLogger.warn("BillingClient", "Please provide a valid purchase token.");
                        p2.d_2 invalidToken = PresetConstants.INVALID_PURCHASE_TOKEN;
                    } else if (!clientImpl.k) {
                        p2.d_2 notSupported = PresetConstants.FEATURE_NOT_SUPPORTED;
                    } else if (clientImpl.f(new SimpleBuyIntentCallable(clientImpl, params, ackListener), 30000L,
                            BillingClientImpl.NO_OP, clientImpl.c()) == null) {
                        clientImpl.e();
                    }
                }
            }
        } else {
            // A purchase in state 2 only produces error code 189 for listeners; its SKU is not
            // stored and nothing is acknowledged.
            this.notifyError(189);
        }
    }

    /**
     * Forwards the given SKU details list to each listener in registration order.
     */
    public final void notifySkuDetails(List<SkuDetails> skuDetails) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (BillingListener listener : this.listeners) {
                listener.onSkuDetails(skuDetails);
            }
        }
    }

    /**
     * Codes are forwarded as given; this class sends 198 after a handled purchase and 189 when a
     * purchase is in state 2 or no purchase is found.
     */
    public final void notifyError(int responseCode) {
        if (this.listeners != null && !this.listeners.isEmpty()) {
            for (BillingListener listener : this.listeners) {
                listener.onError(responseCode);
            }
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing manager and
     * ignore the argument.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    public void queryPurchases() {
        // The query runs only while the cached list is null or empty, so after a non-empty result
        // later calls replay the cached purchases instead of asking the client.
        if (this.purchases == null || this.purchases.isEmpty()) {
            BillingClientImpl clientImpl = (BillingClientImpl) this.billingClient;
            Purchase.PurchasesResult purchasesResult;
            if (!clientImpl.isReady()) {
                purchasesResult = new Purchase.PurchasesResult(PresetConstants.SERVICE_DISCONNECTED, null);
            } else if (TextUtils.isEmpty("subs")) {
                BillingLogger.warn("BillingClient", "Please provide a valid SKU type.");
                purchasesResult = new Purchase.PurchasesResult(PresetConstants.INVALID_SKU_TYPE, null);
            } else {
                // Queries subscription purchases and blocks the calling thread for up to 5000 ms
                // waiting for the result.
                Future<?> future = clientImpl.f(new com.android.billingclient.api.c_2(clientImpl, "subs"), 5000L, null,
                        clientImpl.c);
                try {
                    purchasesResult = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    purchasesResult = new Purchase.PurchasesResult(PresetConstants.SERVICE_TIMEOUT, null);
                } catch (Exception e) {
                    purchasesResult = new Purchase.PurchasesResult(PresetConstants.INTERNAL_ERROR, null);
                }
            }
            purchases = purchasesResult.a;
        }
        // With purchases, each one is handled in list order; with none, listeners get error 189.
        if (this.purchases != null && !this.purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            notifyError(189);
        }
    }

    /**
     * Receives billing events: onConnected from the setup listener, onPurchase and onError from
     * purchase handling, and onSkuDetails from notifySkuDetails.
     */
    public interface BillingListener {
        void onConnected();
        void onDisconnected();
        void onSkuDetails(List<SkuDetails> skuDetails);
        void onPurchase(Purchase purchase);
        void onError(int responseCode);
        void onResult(int responseCode);
    }

}
