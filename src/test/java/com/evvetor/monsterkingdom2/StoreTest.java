/*
 * Robolectric tests of ZStore, the game's in-app billing helper, run against BillingStandIn bound
 * as the Play Store's billing service. They cover product queries, query and purchase errors, the
 * purchase screen's round trip through onActivityResult, and listing and finishing owned
 * purchases. Each test builds MainActivity through open, which first registers the billing object
 * for the bind intent and then takes the ZStore out of the activity. What the store tells the game
 * is read back from GameScreenTest.gameCalls, filtered by method name.
 */
package com.evvetor.monsterkingdom2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.BillingStandIn;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open. The purchase test uses it to read the intent-sender request and to deliver the
     * purchase screen's result.
     */
    private MainActivity main;

    /** A store stand-in made paid by test code: it owns one purchase of gems_100. */
    static class PaidBilling extends BillingStandIn {
        /**
         * The pending-transaction test expects this same string, base64-decoded, as the
         * transaction's receipt.
         */
        static final String DATA = "{\"productId\":\"gems_100\",\"purchaseToken\":\"tok1\"}";

        PaidBilling(Context context) {
            super(context);
            // Keyed by purchase token tok1, which finishTransaction later consumes; the second
            // array slot is the signature the transaction reports.
            owned.put("tok1", new String[] {DATA, "sig1"});
        }
    }

    /** Does the host's part: binds billing (if given) for ZStore's intent, opens the game. */
    private ZStore open(BillingStandIn billing) throws Exception {
        // With null, nothing answers the bind, so ZStore has no service and reports "mService is
        // not defined" errors.
        if (billing != null) {
            Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                    .setPackage("com.android.vending");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName("com.android.vending", "BillingService"), billing);
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's queued work from setup, such as delivering the bound service,
        // before the store is used.
        shadowOf(Looper.getMainLooper()).idle();
        // helpers is private, so reflection reads it; the test relies on ZStore being entry 0.
        Field helpers = MainActivity.class.getDeclaredField("helpers");
        helpers.setAccessible(true);
        return (ZStore) ((List<?>) helpers.get(main)).get(0);
    }

    private static List<String> calls(String method) {
        // Matching "name(" keeps a method from also matching longer names that begin with it;
        // filtering keeps the calls in the order the game received them.
        return GameScreenTest.gameCalls().stream().filter(call -> call.startsWith(method + "("))
                .collect(Collectors.toList());
    }

    @Test
    public void queryProductsSendsLowercaseIdsAndReturnsGameIds() throws Exception {
        // The id goes to billing lowercased ("Gems_100" becomes "gems_100"), and the result also
        // carries the id as the game asked for it.
        open(new BillingStandIn(app)).queryForProducts(new String[] {"Gems_100"});
        String result = calls("queryProductsResult").get(0);
        assertTrue(result, result.contains("\"productId\":\"gems_100\""));
        assertTrue(result, result.contains("\"id\":\"Gems_100\""));
    }

    @Test
    public void queryProductsErrorsReachTheGame() throws Exception {
        // Two opens in one test: gameCalls keeps both results in order, so index 0 is the unbound
        // store and index 1 is the one whose getSkuDetails answers code 6.
        open(null).queryForProducts(new String[] {"Gems_100"});
        open(new BillingStandIn(app) {
            @Override
            public Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) {
                Bundle failed = new Bundle();
                failed.putInt("RESPONSE_CODE", 6);
                return failed;
            }
        }).queryForProducts(new String[] {"Gems_100"});
        List<String> results = calls("queryProductsResult");
        assertTrue(results.get(0), results.get(0).contains("Error in SKU query. mService is not defined."));
        assertTrue(results.get(1), results.get(1).contains("Error in SKU query. Code: 6"));
    }

    @Test
    public void purchaseOpensTheStoreScreenAndReportsItsResult() throws Exception {
        open(null).purchaseProduct("Gems_100");
        assertEquals(Arrays.asList("purchaseError(Error in purchase. mService is not defined.)"),
                calls("purchaseError"));

        open(new BillingStandIn(app)).purchaseProduct("Gems_100");
        // ZStore starts the buy PendingIntent for a result with request code 1001.
        ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BillingStandIn.PurchaseScreen.class.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(BillingStandIn.PurchaseScreen.class, opened)
                .setup().get();
        // The purchase screen sets RESULT_CANCELED and finishes in onCreate; its result is passed
        // to main by hand, as the system would pass it.
        main.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Even a cancelled purchase yields exactly one purchaseComplete call.
        assertEquals(1, calls("purchaseComplete").size());
    }

    @Test
    public void pendingTransactionsAreListedAndFinished() throws Exception {
        ZStore store = open(new PaidBilling(app));
        store.queryForProducts(new String[] {"Gems_100"});
        assertEquals(1, store.pendingTransactionsCount());
        Object[] pending = store.getPendingTransactions();
        assertEquals(1, pending.length);
        // Each pending entry is a JSON string. productId comes back in the game's case (Gems_100),
        // although the purchase data holds gems_100.
        JSONObject transaction = new JSONObject((String) pending[0]);
        assertEquals("google", transaction.getString("vendor"));
        assertEquals("tok1", transaction.getString("transactionId"));
        assertEquals("Gems_100", transaction.getString("productId"));
        assertEquals("sig1", transaction.getString("signature"));
        assertEquals(PaidBilling.DATA,
                new String(Base64.decode(transaction.getString("receipt"), Base64.DEFAULT)));

        store.finishTransaction("tok1");
        store.finishTransaction("tok1"); // now not owned: the game hears nothing
        // Only the first finish consumed tok1, so the game hears exactly one transactionFinished.
        assertEquals(Arrays.asList("transactionFinished(tok1)"), calls("transactionFinished"));
        assertEquals(0, store.pendingTransactionsCount());
    }
}
