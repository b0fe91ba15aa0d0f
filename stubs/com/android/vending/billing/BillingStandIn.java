// Stand-in for the Play Store's in-app billing service, which is not rebuilt here. It answers
// unpaid: details for each asked id, a purchase screen that comes back with nothing bought, nothing
// owned, nothing to consume. Only test code (a subclass filling owned) may make it paid.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {
    /** Owned, unconsumed purchases: purchase token to {purchase data JSON, signature}. */
    protected final LinkedHashMap<String, String[]> owned = new LinkedHashMap<>();
    private final Context context;

    public BillingStandIn(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add(new JSONObject().put("productId", id).put("type", type)
                        .put("title", id).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = response(0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                new Intent(context, PurchaseScreen.class), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle result = response(0);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** The store's purchase screen: nothing is bought, so it comes back cancelled at once. */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
