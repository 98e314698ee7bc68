/*
 * Stand-in for the client of Google Play's billing service (the store is not rebuilt here). It
 * reaches no store: setup and inventory queries succeed, nothing is owned, and every purchase
 * answers unpaid at once.
 */
package lib.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final String[] RESPONSE_DESC = {
            "0:OK", "1:User canceled", "2:Service unavailable", "3:Billing unavailable",
            "4:Item unavailable", "5:Developer error", "6:Error", "7:Item already owned",
            "8:Item not owned"};
    private static final String TAG = "IabHelper";

    boolean mDebugLog = false;
    /** What the user owns, by SKU: nothing, since this stand-in sells nothing. */
    Inventory mOwned = new Inventory();

    /**
     * Context and key are ignored; the IabHelper from Google's Play billing sample keeps both.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Answers OK at once on the calling thread, where the sample helper first binds the billing
     * service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), mOwned);
    }

    /**
     * Ignores act, requestCode and extraData and starts no store screen, unlike the sample helper,
     * which launches the purchase flow for result.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        if (mDebugLog) Log.d(TAG, "No store to buy " + sku + " from.");
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        IabResult result = purchase != null && mOwned.mPurchaseMap.remove(purchase.getSku()) != null
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Nothing owned to consume.");
        if (listener != null) listener.onConsumeFinished(purchase, result);
    }

    /** Always false: this stand-in opens no store screen, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        mOwned = new Inventory();
    }

    public static String getResponseDesc(int code) {
        if (code < 0 || code >= RESPONSE_DESC.length) return code + ":Unknown";
        return RESPONSE_DESC[code];
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
