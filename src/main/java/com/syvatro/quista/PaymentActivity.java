/*
 * Shows the ad-free subscription screen and drives it from a shared BillingManager. onCreate
 * either shows the subscribed-by-promocode state at once or registers the activity as a billing
 * listener. On connection it requests purchases or the two subscription SKUs. SKU lists arriving
 * in onSkuDetails go to a SkuFetchTask on the background executor, and showSkus builds one
 * PlanOption row per SkuDetails. Error code 198 switches the screen to the subscribed-user layout.
 * Two dialogs, one for entering a promocode and one for restoring by PIN, hand their buttons to
 * separate listener classes.
 */
package com.syvatro.quista;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import callbacks.SkuDetailsCallback;
import app.listeners.BaseThemedActivity;
import app.listeners.ConfirmClickListener;
import app.listeners.DismissClickListener;
import app.listeners.DialogActionListener2;
import app.listeners.MultiActionClickListener;
import app.listeners.PurchaseClickListener;
import app.listeners.PromoClickListener;
import app.listeners.SkuFetchTask;
import app.core.BackgroundExecutor;
import app.core.BillingManager;
import app.core.SessionState;
import handlers.ItemClickListener;
import handlers.PromocodeButtonListener;
import app.model.FileInfo;
import util.SkuQuery;

public class PaymentActivity
        extends BaseThemedActivity
        implements BillingManager.BillingListener
{
    final public static int DEFAULT_CODE = 0;
    final public static int initMarker = 0, NO_OP_CODE = 0;
    public TextView errorTextView, subscriptionDetailsView;
    public LinearLayout skuContainer;
    public ProgressBar progressBar;
    public BillingManager billingManager;
    public TextView skuHeadersView, paidUserMessageView, paidUserHeaderView, promocodeButton;
    public Button buyButton;
    /**
     * Optional text overrides for the rows. showSkus matches an entry whose title equals a row's
     * sku, then copies its mimeType into the description and its url into the title.
     */
    public List<FileInfo> skuInfos;
    /**
     * One entry per SkuDetails, in the order received, rebuilt on every showSkus call. Index i
     * matches the i-th row added to skuContainer.
     */
    public PlanOption[] skuItems;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        skuContainer = findViewById(R.id.sku_container);
        progressBar = findViewById(R.id.payment_activity_progressbar);
        errorTextView = findViewById(R.id.payment_activity_error_tv);
        subscriptionDetailsView = findViewById(R.id.payment_activity_subscription_details_tv);
        skuHeadersView = findViewById(R.id.payment_activity_sku_headers);
        paidUserHeaderView = findViewById(R.id.payment_activity_paid_user_header);
        paidUserMessageView = findViewById(R.id.payment_activity_paid_user_message);
        buyButton = findViewById(R.id.payment_activity_buy_btn);
        promocodeButton = findViewById(R.id.payment_activity_promocode_btn);
        buyButton.setOnClickListener(new PurchaseClickListener(PaymentActivity.this, 0));
        promocodeButton.setOnClickListener(new PromocodeButtonListener(PaymentActivity.this));
        ImageButton closeBtn = ((ImageButton)findViewById(R.id.payment_activity_close_btn));
        closeBtn.setOnClickListener(new PurchaseClickListener(PaymentActivity.this, 1));
        SessionState sessionState = SessionState.getInstance();
        // Users flagged in the session never touch billing, so billingManager stays null on this
        // path. onDestroy checks for that null.
        if(sessionState.ipsFlag)
        {
            showSubscribedState();
        }
        else
        {
            billingManager = BillingManager.getInstance(getApplicationContext());
            // The manager is a singleton that outlives the activity, so this registration is
            // undone in onDestroy.
            billingManager.listeners.add(this);
            // If the manager is already connected, onConnected is invoked directly instead of
            // waiting for a listener callback.
            if (billingManager.connected)
            {
                onConnected();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // billingManager is null when the session flag led to showSubscribedState, hence the
        // check. Removing the listener stops the singleton from calling into a destroyed activity.
        if (billingManager != null && billingManager.listeners != null)
        {
            billingManager.listeners.remove(this);
        }
    }

    @Override
    public void onSkuDetails(List<SkuDetails> skuDetailsList)
    {
        BackgroundExecutor executor =  BackgroundExecutor.getInstance();
        // The list is not turned into views here. It is passed with mode 0 to a SkuFetchTask run
        // through the shared executor.
        executor.executor.execute(new SkuFetchTask(PaymentActivity.this, skuDetailsList, 0));
    }

    /**
     * Static and taking the activity explicitly, so it can be called from outside the instance
     * with any PaymentActivity.
     */
    public static void showSkus(final PaymentActivity activity, List<SkuDetails> skuDetailsList)
    {
        activity.progressBar.setVisibility(View.GONE);
        activity.errorTextView.setVisibility(View.GONE);
        activity.errorTextView.setText("");
        activity.findViewById(R.id.payment_activity_bottom_container).setVisibility(View.VISIBLE);
        activity.skuContainer = activity.findViewById(R.id.sku_container);
        // Clearing first keeps the call repeatable: calling it twice with the same list leaves one
        // row per SKU, not two.
        activity.skuContainer.removeAllViews();
        activity.skuItems = new PlanOption[skuDetailsList.size()];
        for (int i = 0; i < skuDetailsList.size(); i++)
        {
            SkuDetails skuDetails = skuDetailsList.get(i);
            // Inflated with a null parent, so the row's root layout parameters are not applied
            // from XML and addView supplies the container's defaults.
            View skuItemView = activity.getLayoutInflater().inflate(R.layout.sku_details_item_layout, null, false);
            PlanOption planOption = new PlanOption(skuItemView, skuDetails);
            activity.skuItems[i] = planOption;
            skuItemView.setOnClickListener(new ItemClickListener(activity, planOption));
            activity.skuContainer.addView(skuItemView);
        }
        // Overrides are applied after all rows exist. An info matching several rows updates each
        // of them, and if several infos share a title the last one in skuInfos wins. For example,
        // an info titled one_year_ad_free_subscription rewrites that row's title and description.
        if(activity.skuInfos != null)
        {
            for (FileInfo skuInfo : activity.skuInfos)
            {
                for (PlanOption planOption : activity.skuItems)
                {
                    if(planOption.sku.equals(skuInfo.title))
                    {
                        planOption.descriptionView.setText(skuInfo.mimeType);
                        planOption.titleView.setText(skuInfo.url);
                    }
                }
            }
        }
    }

    /**
     * Holds the views of one SKU row plus its sku string. Identity is the sku alone, so two
     * options built from different views but with the same sku are equal and hash alike.
     */
    public static class PlanOption
    {
        public final String sku;
        public final RadioButton radioButton;
        public final TextView descriptionView, titleView;
        public final View itemView;

        public PlanOption(View view, SkuDetails skuDetails)
        {
            this.itemView = view;
            // The same value is kept as sku and as the radio button's tag, and it is what the
            // price switch and equals compare.
            this.sku = skuDetails.a();
            radioButton = view.findViewById(R.id.sku_item_radio_btn);
            radioButton.setTag(skuDetails.a());
            TextView priceTextView = view.findViewById(R.id.sku_item_price_tv);
            descriptionView = view.findViewById(R.id.sku_item_desc_tv);
            titleView =  view.findViewById(R.id.sku_item_title_tv);
            // Any sku other than the two handled below keeps the literal price text "Unknown".
            String priceText = "Unknown";
            Context context = view.getContext();
            switch (skuDetails.a())
            {
                case "one_month_ad_free_subscription":
                    priceText = context.getResources().
                            getString(R.string.sku_price_suffix_monthly, skuDetails.b.optString("price"));
                    break;
                case "one_year_ad_free_subscription":
                    priceText = context.getResources().
                            getString(R.string.sku_price_suffix_yearly, skuDetails.b.optString("price"));
                    break;
            }
            priceTextView.setText(priceText);
            // Everything from the first "(" on is dropped and the rest trimmed, so "Ad free
            // (Quista)" becomes "Ad free". A title with no "(" is kept whole, and one starting
            // with "(" becomes empty.
            titleView.setText(skuDetails.b.optString("title").split("\\(")[0].trim());
            descriptionView.setText(skuDetails.b.optString("description"));
        }

        public void setSelected(boolean b)
        {
            // Selection shows in two ways, as a highlight colour behind the row and as the radio
            // check. Passing false restores a transparent background.
            itemView.setBackgroundColor(itemView.getContext().getResources()
                    .getColor(b ? R.color.colorDownloadedItemSelected : android.R.color.transparent));
            radioButton.setChecked(b);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (!(o instanceof PlanOption)) return false;
            PlanOption that = (PlanOption) o;
            return sku.equals(that.sku);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(sku);
        }
    }

    @Override
    public void onConnected()
    {
        SessionState state = SessionState.getInstance();
        // When the session reports ipsUpdatedFlag, only purchases are queried and no SKU list is
        // requested.
        if(state.ipsUpdatedFlag)
        {
            billingManager.queryPurchases();
        }
        else
        {
            BillingManager manager = billingManager;
            String[] skus = {"one_month_ad_free_subscription", "one_year_ad_free_subscription"};
            // Checking the cache and starting a new query both happen while holding the manager's
            // monitor, so they do not interleave with other code synchronised on the same manager.
            synchronized (manager)
            {
                List<SkuDetails> cachedSkuDetails = manager.skuDetails;
                if (cachedSkuDetails != null)
                {
                    // A cached list skips the query and is handed to notifySkuDetails instead.
                    manager.notifySkuDetails(cachedSkuDetails);
                }
                else
                {
                    ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));
                    // The query receives its own copy of the id list.
                    ArrayList<String> skuListCopy = new ArrayList<>(skuList);
                    com.android.billingclient.api.a_2 billingClient = manager.billingClient;
                    SkuQuery query = new SkuQuery();
                    // Only the two subscription ids are requested, with type "subs". The
                    // SkuDetailsCallback is given the manager, not the activity.
                    query.skuType = "subs";
                    query.skuList = skuListCopy;
                    billingClient.b(query, new SkuDetailsCallback(manager));
                }
            }
        }
    }

    @Override
    public void onPurchase(Purchase purchase)
    {
    }

    @Override
    public void onError(int errorCode)
    {
        // Only code 198 is acted on; every other code leaves the screen unchanged.
        if(errorCode == 198)
        {
            String purchaseToken = this.billingManager.purchaseToken;
            findViewById(R.id.payment_activity_bottom_container).setVisibility(View.VISIBLE);
            paidUserMessageView.setVisibility(View.VISIBLE);
            String subscribedMessage = "Unknown";
            // The manager's purchaseToken is compared against the two sku ids to pick the plan
            // name. Any other value leaves the message as "Unknown".
            switch (purchaseToken) {
                case "one_year_ad_free_subscription":
                    subscribedMessage = getString(R.string.subscribed_user_message,
                            getString(R.string.subscription_plan_yearly));
                    break;
                case "one_month_ad_free_subscription":
                    subscribedMessage = getString(R.string.subscribed_user_message,
                            getString(R.string.subscription_plan_monthly));
                    break;
            }
            paidUserMessageView.setText(subscribedMessage);
            paidUserHeaderView.setVisibility(View.VISIBLE);
            skuHeadersView.setVisibility(View.GONE);
            // All purchase and loading controls are hidden, the same set that showSubscribedState
            // hides.
            buyButton.setVisibility(View.GONE);
            promocodeButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            errorTextView.setVisibility(View.GONE);
            if(skuContainer != null)
            {
                skuContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResult(int responseCode)
    {
        // Every response code reaching this callback is shown as a short toast; for example, 7
        // gives "Error: code 7".
        Toast.makeText(getApplicationContext(), "Error: " + "code " + responseCode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDisconnected()
    {
    }

    public final void showPromocodeDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        View dialogView = LayoutInflater.from(PaymentActivity.this)
                .inflate(R.layout.dialog_promocode_layout, null, false);
        TextView errorTV = dialogView.findViewById(R.id.invalid_promocode_text_view);
        (dialogView.findViewById(R.id.enter_promocode_layout)).setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps room for the error text, so the dialog keeps its size
        // when the text is shown later.
        errorTV.setVisibility(View.INVISIBLE);
        final EditText promocodeET = dialogView.findViewById(R.id.promocode_editText);
        final EditText emailET = dialogView.findViewById(R.id.email_editText);
        Button cancelBtn = dialogView.findViewById(R.id.cancel_promocode_dialog_btn);
        Button submitBtn = dialogView.findViewById(R.id.submit_promocode_btn);
        final RelativeLayout loadingLayout = dialogView.findViewById(R.id.loading_layout);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        cancelBtn.setOnClickListener(new DismissClickListener(dialog, 1));
        // Validation, loading and error display are left to the listener, which receives both
        // fields, the loading overlay, the error label and the dialog.
        submitBtn.setOnClickListener(new PromoClickListener(PaymentActivity.this,
                promocodeET, emailET, loadingLayout, errorTV, dialog));
        dialog.show();
        // The app's own background drawable replaces the window background after show().
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_default_bg, getTheme()));
    }

    public final void showRestoreDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
        View dialogView = LayoutInflater.from(PaymentActivity.this)
                .inflate(R.layout.dialog_promocode_layout, null, false);
        (dialogView.findViewById(R.id.restore_promocode_layout)).setVisibility(View.VISIBLE);
        final TextView errorTV = dialogView.findViewById(R.id.invalid_pin_text_view);
        errorTV.setVisibility(View.INVISIBLE);
        final EditText pinET = dialogView.findViewById(R.id.pin_edit_text);
        Button submitBtn = dialogView.findViewById(R.id.submit_pin_code_btn);
        Button cancelBtn = dialogView.findViewById(R.id.cancel_pin_dialog_btn);
        final RelativeLayout loadingLayout = dialogView.findViewById(R.id.loading_layout);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        cancelBtn.setOnClickListener(new DismissClickListener(dialog, 0));
        TextView termsAndConditionBtn = dialogView.findViewById(R.id.renter_promocode_btn);
        termsAndConditionBtn.setOnClickListener(new DialogActionListener2(PaymentActivity.this, dialog));
        TextView resendPinView = dialogView.findViewById(R.id.resend_pin_code_btn);
        // The resend view and the submit button share loadingLayout and errorTV, so progress and
        // errors from both appear in the same places.
        resendPinView.setOnClickListener(new MultiActionClickListener(PaymentActivity.this, loadingLayout, errorTV));
        submitBtn.setOnClickListener(new ConfirmClickListener(PaymentActivity.this,
                pinET, loadingLayout, errorTV, dialog));
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_default_bg, getTheme()));
    }

    public final void showSubscribedState()
    {
        Locale locale = Locale.getDefault();
        // edTime is read as epoch milliseconds and printed in the device locale with an unpadded
        // day, an abbreviated month and a four-digit year.
        SimpleDateFormat stdFormat = new SimpleDateFormat("d MMM yyyy", locale);
        subscriptionDetailsView.setText(
                getString(R.string.subscription_details_promocode,
                        stdFormat.format(new Date(SessionState.getInstance().edTime))));
        findViewById(R.id.payment_activity_bottom_container).setVisibility(View.VISIBLE);
        paidUserMessageView.setText(R.string.subscribed_promocode_user_message);
        paidUserMessageView.setVisibility(View.VISIBLE);
        paidUserHeaderView.setVisibility(View.VISIBLE);
        skuHeadersView.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
        promocodeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
        if(skuContainer != null)
        {
            skuContainer.setVisibility(View.GONE);
        }
    }
}
