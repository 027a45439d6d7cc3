/*
 * Exercises PaymentActivity under Robolectric, with a fresh local BackendServer per test and the
 * billing singletons cleared. No store connection exists, so tests that need plans or a purchase
 * hand them to the app's own SkuDetailsCallback or to BillingManager.handlePurchase. Plan-text,
 * promo-code and PIN requests go to the local backend, whose refusals the tests check.
 * SessionState fields, set through pinPending or directly, decide which state the screen opens in,
 * so they must be set before open. backend.requests records every request, which lets tests count
 * what was sent.
 */
package com.syvatro.quista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestRig.settle;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.BillingManager;
import app.core.SessionState;
import app.prefs.PrefsHelper;
import app.util.PresetConstants;
import callbacks.SkuDetailsCallback;
import standin.BackendServer;
import standin.LocalRoutes;
import support.TestRig;

/** The Premium screen's jobs: plans, buy, purchase, promo code, PIN, resend PIN, subscribed state. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    /**
     * Product ids of the two plans. Handed plans and purchases use them, and the screen picks a
     * month or year price suffix from them.
     */
    static final String MONTH = "one_month_ad_free_subscription", YEAR = "one_year_ad_free_subscription";
    Application app;
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both singletons are cleared so session flags and billing state from an earlier test do
        // not carry into this one.
        SessionState.instance = null;
        BillingManager.instance = null;
        // Port 0 lets the system choose a free port; LocalRoutes points the app's client at the
        // port actually chosen.
        backend = BackendServer.start(Paths.get("stubs/data/backend"), 0);
        LocalRoutes.install(app, 0, backend.port());
    }

    @After
    public void tearDown() throws Exception {
        // Background work ends before the server stops, so requests a test left running still
        // reach it.
        TestRig.drainBackground();
        backend.stop();
    }

    PaymentActivity open() {
        // Built fresh on each call. Billing never connects here, so the screen starts without
        // store plans.
        return Robolectric.buildActivity(PaymentActivity.class).setup().get();
    }

    /**
     * Store-style JSON for a subs product. Its title and description are texts the screen must not
     * show, as listsHandedPlansWithPricesAndBackendTextsAndTapSelects checks.
     */
    static SkuDetails plan(String sku, String price) throws Exception {
        return new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price
                + "\",\"title\":\"Plan (Quista)\",\"description\":\"Store text\"}");
    }

    /** The screen after the test hands the manager the two plans' details as a store would. */
    PaymentActivity withPlans() throws Exception {
        PaymentActivity activity = open();
        // Delivers the plans as a successful store response. The screen fills skuItems later,
        // hence the wait.
        new SkuDetailsCallback(activity.billingManager)
                .onSkuDetailsResponse(PresetConstants.OK, Arrays.asList(plan(MONTH, "$1.99"), plan(YEAR, "$9.99")));
        settle(() -> activity.skuItems != null);
        return activity;
    }

    /** The dialog the promo-code button opens. */
    Dialog promoButtonDialog(PaymentActivity activity) {
        // Returns whichever dialog showed last, which here is the one the click just opened.
        activity.promocodeButton.performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The state a promo code leaves when the backend has sent its PIN. */
    static void pinPending() {
        SessionState state = SessionState.getInstance();
        // With ipcFlag set and pcValue and ueValue stored, the promo dialog opens at the PIN step,
        // which is where the PIN tests find pin_edit_text.
        state.ipcFlag = true;
        state.pcValue = "ABC12";
        state.ueValue = "me@example.com";
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheBillingUnavailableError() {
        PaymentActivity activity = open();
        // Billing is not connected, so the screen shows the unavailable message and hides the
        // buying controls.
        assertFalse(activity.billingManager.connected);
        assertEquals(View.VISIBLE, activity.errorTextView.getVisibility());
        assertEquals(activity.getString(R.string.billing_unavailable_message), activity.errorTextView.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.payment_activity_bottom_container).getVisibility());
        assertEquals(0, activity.skuContainer.getChildCount());
    }

    @Test
    public void listsHandedPlansWithPricesAndBackendTextsAndTapSelects() throws Exception {
        PaymentActivity activity = withPlans();
        PaymentActivity.PlanOption month = activity.skuItems[0], year = activity.skuItems[1];
        assertEquals(2, activity.skuContainer.getChildCount());
        // Prices come from the handed details, with a period suffix chosen by product id.
        assertEquals("$1.99 / month", ((TextView) month.itemView.findViewById(R.id.sku_item_price_tv)).getText().toString());
        assertEquals("$9.99 / year", ((TextView) year.itemView.findViewById(R.id.sku_item_price_tv)).getText().toString());
        // Titles and descriptions differ from the handed store texts. They come from the backend's
        // answer to the first request, a GET asking for English texts.
        assertEquals("One month without ads", month.titleView.getText().toString());
        assertEquals("All downloads, no ads, for a year", year.descriptionView.getText().toString());
        assertEquals(View.GONE, activity.errorTextView.getVisibility());
        assertTrue(backend.requests.get(0).startsWith("GET ") && backend.requests.get(0).endsWith("?lang=en"));
        // Rows act as one radio group: selecting one clears the other.
        year.itemView.performClick();
        assertTrue(year.radioButton.isChecked());
        assertFalse(month.radioButton.isChecked());
        month.itemView.performClick();
        assertTrue(month.radioButton.isChecked());
        assertFalse(year.radioButton.isChecked());
    }

    @Test
    public void buyWithoutAPlanOrWithoutBillingShowsTheError() throws Exception {
        PaymentActivity activity = withPlans();
        // With nothing selected, buy shows the selection message.
        activity.buyButton.performClick();
        assertEquals(activity.getString(R.string.no_selected_subscription_message), ShadowToast.getTextOfLatestToast());
        activity.skuItems[1].itemView.performClick();
        activity.buyButton.performClick();
        // With year selected, the buy fails for lack of a billing connection and the code shows in
        // a toast; no purchase screen starts.
        assertEquals("Error: code -1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void handedPurchaseTurnsTheScreenSubscribedAndMainActivityHearsPremium() throws Exception {
        // MainActivity needs the passing start-up state and an open database so it reaches the
        // tabs and can take a listener.
        PrefsHelper.getPreferences(app).edit().putBoolean("HCWTIVTUON", true).putBoolean("isAppUpdated", true).putBoolean("isAppStopped", false).commit();
        TestRig.openDatabase(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        boolean[] heard = {false};
        // A dynamic proxy answers every Callback method: it notes onPremiumActivated and returns
        // false for boolean methods and null for all others.
        main.listeners.add((MainActivity.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MainActivity.Callback.class}, (proxy, method, args) -> {
                    heard[0] |= method.getName().equals("onPremiumActivated");
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        PaymentActivity activity = open();
        // The purchase goes straight to handlePurchase with the year product id, as the billing
        // library would deliver it.
        activity.billingManager.handlePurchase(new Purchase("{\"productId\":\"" + YEAR + "\",\"purchaseState\":1}", ""));
        // The subscribed message names the yearly plan. The header shows, buying is hidden,
        // MainActivity's listener hears of premium, and the session sets ipsUpdatedFlag.
        assertEquals(activity.getString(R.string.subscribed_user_message, activity.getString(R.string.subscription_plan_yearly)),
                activity.paidUserMessageView.getText().toString());
        assertEquals(View.VISIBLE, activity.paidUserHeaderView.getVisibility());
        assertEquals(View.GONE, activity.buyButton.getVisibility());
        assertTrue(heard[0]);
        assertTrue(SessionState.getInstance().ipsUpdatedFlag);
        // Destroyed here because tearDown only handles the backend.
        controller.pause().stop().destroy();
    }

    @Test
    public void promoCodeAndEmailGoToTheBackendAndItsRefusalShows() throws Exception {
        PaymentActivity activity = open();
        Dialog dialog = promoButtonDialog(activity);
        ((EditText) dialog.findViewById(R.id.promocode_editText)).setText(" abc12 ");
        ((EditText) dialog.findViewById(R.id.email_editText)).setText("me@example.com");
        // The code is entered with spaces and in lower case. The backend on the stubs data refuses
        // it.
        dialog.findViewById(R.id.submit_promocode_btn).performClick();
        View status = dialog.findViewById(R.id.invalid_promocode_text_view);
        settle(() -> status.getVisibility() == View.VISIBLE && dialog.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.promocode_status_not_valid), text(dialog, R.id.invalid_promocode_text_view));
        // Exactly one POST, so code and address went together in a single request.
        assertEquals(1, backend.requests.size());
        assertTrue(backend.requests.get(0).startsWith("POST "));
        // A refusal leaves ipsFlag off and keeps the dialog open for another try.
        assertFalse(SessionState.getInstance().ipsFlag);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void emptyPromoCodeOrBadEmailIsCaughtBeforeSending() {
        PaymentActivity activity = open();
        Dialog dialog = promoButtonDialog(activity);
        EditText code = dialog.findViewById(R.id.promocode_editText);
        EditText email = dialog.findViewById(R.id.email_editText);
        // The code is left empty and the address is malformed, so one click flags both fields.
        email.setText("not-an-address");
        dialog.findViewById(R.id.submit_promocode_btn).performClick();
        assertEquals(activity.getString(R.string.provide_promocode_message), code.getError().toString());
        assertEquals(activity.getString(R.string.provide_email_message), email.getError().toString());
        // No loading state and no request: both checks run before anything is sent.
        assertEquals(View.GONE, dialog.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void pinGoesToTheBackendAndItsRefusalShows() throws Exception {
        pinPending();
        PaymentActivity activity = open();
        Dialog dialog = promoButtonDialog(activity);
        EditText pin = dialog.findViewById(R.id.pin_edit_text);
        // Five digits are rejected on the device, so the six-digit try is the only request, as the
        // count below shows.
        pin.setText("12345");
        dialog.findViewById(R.id.submit_pin_code_btn).performClick();
        assertEquals(activity.getString(R.string.pin_should_be_six_digits_message), pin.getError().toString());
        pin.setText("123456");
        dialog.findViewById(R.id.submit_pin_code_btn).performClick();
        View status = dialog.findViewById(R.id.invalid_pin_text_view);
        settle(() -> status.getVisibility() == View.VISIBLE && dialog.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.pin_status_wrong), text(dialog, R.id.invalid_pin_text_view));
        assertEquals(1, backend.requests.size());
        // A wrong PIN keeps ipsFlag off.
        assertFalse(SessionState.getInstance().ipsFlag);
    }

    @Test
    public void resendPinAsksTheBackendAgain() throws Exception {
        pinPending();
        PaymentActivity activity = open();
        Dialog dialog = promoButtonDialog(activity);
        // Resend makes one POST, and its refusal shows the promo-code message in the PIN status
        // view.
        dialog.findViewById(R.id.resend_pin_code_btn).performClick();
        View status = dialog.findViewById(R.id.invalid_pin_text_view);
        settle(() -> status.getVisibility() == View.VISIBLE && dialog.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(1, backend.requests.size());
        assertTrue(backend.requests.get(0).startsWith("POST "));
        assertEquals(activity.getString(R.string.promocode_status_not_valid), text(dialog, R.id.invalid_pin_text_view));
    }

    @Test
    public void subscribedSessionOpensOnTheSubscribedStateWithItsExpiry() {
        SessionState state = SessionState.getInstance();
        // A set ipsFlag with an expiry time opens the screen already subscribed. GregorianCalendar
        // counts months from 0, so month index 2 is the third month.
        state.ipsFlag = true;
        state.edTime = new GregorianCalendar(2027, 2, 5).getTimeInMillis();
        PaymentActivity activity = open();
        // No BillingManager is created for an already subscribed session.
        assertNull(activity.billingManager);
        // The expiry is formatted as day, short month name and year.
        assertEquals(activity.getString(R.string.subscription_details_promocode, "5 Mar 2027"),
                activity.subscriptionDetailsView.getText().toString());
        assertEquals(activity.getString(R.string.subscribed_promocode_user_message), activity.paidUserMessageView.getText().toString());
        assertEquals(View.GONE, activity.buyButton.getVisibility());
        // Both buying and promo-code entry are hidden.
        assertEquals(View.GONE, activity.promocodeButton.getVisibility());
    }
}
