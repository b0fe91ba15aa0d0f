/*
 * Connects the game's store to Google Play In-app Billing version 3 through a bound
 * IInAppBillingService. onCreate binds asynchronously, so mService stays null until
 * onServiceConnected runs, and queryForProducts and purchaseProduct report an error until then.
 * Product ids from the game are remembered in localProductIds and sent to Play in lower case.
 * Play's results carry the lower-case SKU, which getLocalProductId maps back to the game's
 * spelling. Results reach native code through queryProductsResult, purchaseComplete, purchaseError
 * and transactionFinished, and owned purchases are consumed one at a time through
 * finishTransaction.
 */
package com.evvetor.monsterkingdom2;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ZStore extends ActivityHelper {
    /**
     * Request code that onActivityResult matches to recognise the result of the purchase flow.
     */
    private static int RC_PURCHASE = 1001;
    /**
     * Billing API version passed on every service call in this class.
     */
    private static int API_VERSION = 3;

    public IInAppBillingService mService = null;
    public ServiceConnection mServiceConn = null;

    // Holds list of product Ids
    private HashSet<String> localProductIds;

    public ZStore() {}

    public ZStore(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        // Created here rather than at construction, so onCreate must run before queryForProducts
        // or getLocalProductId.
        localProductIds = new HashSet<String>();

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binding callback runs on the main thread once the bind completes.
                mService = IInAppBillingService.Stub.asInterface(service);
            }
           
            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (mService != null) {
                    mService = null;
                }
            }
        };

        // Setting the package aims the bind intent at the Play Store's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        setCurrentService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            activity.unbindService(mServiceConn);
        }
    }

    public void queryForProducts(String[] productIds) {
        try {
            ArrayList<String> productIdsList = new ArrayList<String>();
            for (String productId : productIds) {
                // The original spelling is kept for mapping results back, while Play is queried in
                // lower case. For example, "Gems_100" is stored as-is and sent as "gems_100".
                localProductIds.add(productId);
                productId = productId.toLowerCase();
                productIdsList.add(productId);
            }
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", productIdsList);
            
            if (mService != null) {
                // Synchronous binder call. A RemoteException from it is reported through the catch
                // below.
                Bundle skuDetails = mService.getSkuDetails(API_VERSION, activity.getPackageName(), "inapp", querySkus);
                int responseCode = skuDetails.getInt("RESPONSE_CODE");
                // 0 is the billing OK code. Any other code goes to native code inside the error
                // text, e.g. "Error in SKU query. Code: 3".
                if (responseCode == 0) {
                    ArrayList<String> responseList =
                        skuDetails.getStringArrayList("DETAILS_LIST");
                    ArrayList<String> response = new ArrayList<String>();
                    // Process each item in response to replace the SKU with the
                    // product identifier used by the game.
                    for (String responseString : responseList) {
                        responseString = processProductJSON(responseString);
                        response.add(responseString);
                    }
                    // A null error together with the array of rewritten JSON strings signals
                    // success. Failure paths pass a message and a null array.
                    queryProductsResult(null, response.toArray());
                } else {
                    queryProductsResult("Error in SKU query. Code: " +
                        Integer.toString(responseCode), null);
                }
            } else {
                queryProductsResult("Error in SKU query. mService is not defined.", null);
            }
        } catch (RemoteException e) {
            queryProductsResult("Error in SKU query. " + e.getMessage(), null);
        }
    }

    public void purchaseProduct(String productId) {
        try {
            if (mService != null) {
                // Passes a null developer payload, and lower-cases the SKU to match what
                // queryForProducts sent.
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, activity.getPackageName(), 
                    productId.toLowerCase(), "inapp", null);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                try {
                    // Auto-finish is off while the Play purchase screen is in front. It is
                    // restored in onActivityResult, or right here if launching fails.
                    activity.setShouldAutoFinish(false);
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            RC_PURCHASE, new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    activity.setShouldAutoFinish(true);
                    purchaseError("Error in purchase. " + e.getMessage());
                }
            } else {
                purchaseError("Error in purchase. mService is not defined.");
            }
        } catch (RemoteException e) {
            purchaseError("Error in purchase. " + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_PURCHASE) {
            // purchaseComplete is sent for every result code, including a cancelled purchase, and
            // carries neither the code nor the data. Owned purchases are listed through
            // getPendingTransactions.
            activity.setShouldAutoFinish(true);
            purchaseComplete();
        }
    }

    public void finishTransaction(String transactionId) {
        try {
            // transactionId is the purchaseToken that processTransactionJSON put in the
            // transaction JSON. Consuming it lets the product be bought again. transactionFinished
            // is reported only for response 0, and nothing is sent otherwise.
            int response = mService.consumePurchase(API_VERSION, activity.getPackageName(), transactionId);
            if (response == 0) {
                transactionFinished(transactionId);
            }
        } catch (RemoteException e) {
        }
    }

    public int pendingTransactionsCount() {
        try {
            // The null continuation token reads only the first page of owned items.
            Bundle ownedItems = mService.getPurchases(API_VERSION, activity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList = ownedItems
                    .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // Counts owned, unconsumed in-app purchases. Returns 0 on a non-zero response code
                // or a RemoteException.
                return purchaseDataList.size();
            }
        } catch (RemoteException e) {
        }
        return 0;
    }
    
    public Object[] getPendingTransactions() {
        ArrayList<String> processedPurchases = new ArrayList<String>();
        try {
            Bundle ownedItems = mService.getPurchases(API_VERSION, activity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists are parallel: entry i of each describes the same
                // purchase.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    String receipt = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String transactionStr = processTransactionJSON(receipt, signature);
                    // A receipt that fails to parse adds null here, since processTransactionJSON
                    // returns null on a JSONException.
                    processedPurchases.add(transactionStr);
                }
            }
        } catch (RemoteException e) {
        }
        return processedPurchases.toArray();
    }
    
    /**
     * Returns local product identifier. Returns null if id does not match, or
     * the matched id if it does match.
     *
     * @param productId
     */
    public String getLocalProductId(String productId) {
        // Linear scan comparing each stored id, lower-cased, with productId, which must already be
        // lower case as Play returns it. If stored ids differ only in case, whichever the set
        // yields first wins.
        Iterator<String> iterator = localProductIds.iterator();
        while(iterator.hasNext()) {
            String localId = iterator.next();
            if (productId.equals(localId.toLowerCase())) {
                return localId;
            }
        }
        return null;
    }

    /**
     * Returns product string JSON using local product ID rather than Google
     * Play SKU.
     *
     * @param productJSONStr
     */
    public String processProductJSON(String productJSONStr) {
        try {
            JSONObject productJSON = new JSONObject(productJSONStr);
            String productId = productJSON.getString("productId");
            String localId = getLocalProductId(productId);
            if (localId != null) {
                // The productId field keeps Play's SKU, and an "id" field is added with the game's
                // spelling. For example, productId "gems_100" gains id "Gems_100". An unknown SKU
                // gets no id field.
                productJSON.put("id", localId);
            }
            productJSONStr = productJSON.toString();
        } catch (JSONException e) {
            // On a parse error the input string is returned unchanged.
            Log.d("cocos2d-x Error processing product JSON: ", e.getMessage());
        }
        return productJSONStr;
    }

    /**
     * Returns transaction string JSON with correct local product ID and encoded
     * receipt.
     *
     * @param receipt
     * @param signature
     */
    public String processTransactionJSON(String receipt, String signature) {
        String transactionStr = null;
        try {
            JSONObject receiptJSON = new JSONObject(receipt);
            String transactionId = receiptJSON.getString("purchaseToken");
            String productId = receiptJSON.getString("productId");
            // Becomes null when the SKU was not passed to queryForProducts since onCreate.
            // JSONObject.put with a null value removes the key, so the output then has no
            // productId.
            productId = getLocalProductId(productId);
            // The whole receipt JSON is encoded with Base64.DEFAULT, which wraps lines, from bytes
            // in the platform default charset.
            String receiptEncoded = Base64.encodeToString(receipt.getBytes(), Base64.DEFAULT);
            JSONObject transactionJSON = new JSONObject();
            transactionJSON.put("vendor", "google");
            transactionJSON.put("transactionId", transactionId);
            transactionJSON.put("productId", productId);
            transactionJSON.put("signature", signature);
            transactionJSON.put("receipt", receiptEncoded);
            transactionStr = transactionJSON.toString();
        } catch (JSONException e) {
            Log.d("cocos2d-x Error processing transaction JSON: ", e.getMessage());
        }
        return transactionStr;
    }

    public native void setCurrentService();

    /**
     * errorMessage is null on success, and products is null on failure.
     */
    public native void queryProductsResult(String errorMessage, Object[] products);
    public native void purchaseComplete();
    public native void purchaseError(String errorMessage);
    public native void transactionFinished(String transactionId);
}
