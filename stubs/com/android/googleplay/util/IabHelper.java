// Stand-in for the Google Play billing helper. The store is the Play Store app on the device: set-up
// needs it installed, the purchase screen answers through onActivityResult, and what was paid and
// not yet consumed is kept as owned in the store's preferences. Nothing is paid by itself.
package com.android.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Map;

/**
 * Runs billing against the Play Store app: set-up succeeds if its package is installed, a purchase
 * starts its screen for a result, and each paid sku is kept with its token and payload in private
 * preferences until consumed. Unlike the sample helper, set-up, query and consume call their
 * listener before returning, the public key is ignored so no signature is checked, and skipping
 * set-up throws nothing.
 */
public class IabHelper
{
    /** The purchase screen's answer: the purchase that was paid. */
    public static final String EXTRA_SKU = "iab.sku";
    public static final String EXTRA_TOKEN = "iab.token";
    public static final String EXTRA_PAYLOAD = "iab.payload";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private final Context context;
    private int purchaseRequestCode = -1;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context context, String base64PublicKey)
    {
        this.context = context;
    }

    public void enableDebugLogging(boolean enable)
    {
    }

    private SharedPreferences owned()
    {
        return context.getSharedPreferences("play_store_owned", Context.MODE_PRIVATE);
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        } catch (PackageManager.NameNotFoundException e) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryFinishedListener listener)
    {
        Inventory inventory = new Inventory();
        for (Map.Entry<String, ?> owned : owned().getAll().entrySet()) {
            String[] tokenAndPayload = owned.getValue().toString().split("\n", 2);
            inventory.addPurchase(new Purchase(owned.getKey(), tokenAndPayload[0], tokenAndPayload[1]));
        }
        if (querySkuDetails) {
            for (String sku : skus) {
                inventory.addSkuDetails(new SkuDetails(sku, ""));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload)
    {
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
                .putExtra(EXTRA_SKU, sku).putExtra(EXTRA_PAYLOAD, payload);
        // With no activity answering this action in that package, this throws
        // ActivityNotFoundException.
        activity.startActivityForResult(intent, requestCode);
    }

    /** Returns false for a result that is not the purchase screen's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        String sku = data == null ? null : data.getStringExtra(EXTRA_SKU);
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || sku == null || token == null) {
            purchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
            return true;
        }
        String payload = data.getStringExtra(EXTRA_PAYLOAD);
        owned().edit().putString(sku, token + "\n" + payload).apply();
        purchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, token, payload));
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
    {
        owned().edit().remove(purchase.getSku()).apply();
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    public void dispose()
    {
        purchaseListener = null;
    }
}
