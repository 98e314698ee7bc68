/*
 * Runs one in-app purchase at a time through IabHelper and reports the outcome to one
 * GooglePayListener. init starts setup, and when setup succeeds it consumes items still owned.
 * buyItem launches the purchase flow, and the hosting Activity must pass its activity results to
 * handleActivityResult. The chain then runs the purchase listener, an inventory query and the
 * consume listener, in that order. currentItem, currentServerId and currentGGToken are shared
 * across these callbacks, so calling buyItem again before a chain finishes changes the values that
 * chain checks against.
 */
package lib.billing.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import lib.billing.util.IabHelper;
import lib.billing.util.IabResult;
import lib.billing.util.Inventory;
import lib.billing.util.Purchase;

public class GooglePayHelper {
    private final String TAG = GooglePayHelper.class.getSimpleName();
    private IabHelper mHelper;
    private Activity mActivity;
    private GooglePayListener mListener;
    /**
     * SKU of the purchase in progress. It is empty until buyItem runs, so a setup that finishes
     * first makes resetConsume look up an empty SKU.
     */
    private String currentItem = "";

    private static GooglePayHelper instance;

    public static GooglePayHelper getInstance(){
        if(instance == null) instance = new GooglePayHelper();
        return instance;
    }

    /**
     * Replaces any earlier IabHelper without disposing of it, so call destroy before initialising
     * again. Setup runs asynchronously, and resetConsume runs only when it succeeds.
     */
    public void init(Activity activity, String base64EncodedPublicKey) {
        this.mActivity = activity;
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) resetConsume();
            }
        });
    }

    /**
     * If another async operation is running, the exception is only printed and no listener is
     * told.
     */
    private void resetConsume(){
        if(mHelper != null){
            try {
                mHelper.queryInventoryAsync(mResetReceivedInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }else {
            if(mListener != null){
                mListener.onPayFail();
            }
        }
    }

    /**
     * Passed as the last argument of launchPurchaseFlow. isVerifyCode later accepts a purchase
     * only when its developer payload equals this value.
     */
    private String currentServerId = "";

    public void buyItem(String packageId,  String serverId){
        currentItem = packageId;
        currentServerId = serverId;
        // Cleared here so that the token left by an earlier purchase is not read as this
        // purchase's token.
        currentGGToken = "";
        if(mActivity != null && mHelper != null) {
            try {
                mHelper.launchPurchaseFlow(mActivity, packageId, 10001, mPurchaseFinishedListener, currentServerId);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }else {
            if(mListener != null){
                mListener.onPayFail();
            }
        }
    }

    /**
     * Runs after a verified purchase. It queries the inventory again instead of consuming the
     * Purchase already in hand, and the consume happens in mReceivedInventoryListener.
     */
    private void consumeItem(){
        if(mHelper != null){
            try {
                mHelper.queryInventoryAsync(mReceivedInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }else {
            if(mListener != null){
                mListener.onPayFail();
            }
        }
    }

    public String currentGGToken = "";
    /**
     * Returns false for null. Otherwise it records the token, even if the check then fails, and
     * compares the payload. For example, after buyItem("gold", "s7") only a payload of "s7"
     * passes.
     */
    private boolean isVerifyCode(Purchase purchase){
        if(purchase == null) return false;
        currentGGToken = purchase.getToken();
        String code = purchase.getDeveloperPayload();
        return code.equals(currentServerId);
    }

    /**
     * Returns false before init or after destroy.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mHelper != null &&
                mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    //IAB events
    IabHelper.QueryInventoryFinishedListener mResetReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Consumes an owned copy of currentItem and of the fixed test SKU, with no completion
            // listener. A failed query, like this path in general, never reaches mListener.
            if(mHelper != null && result.isSuccess()) {
                if (inventory.hasPurchase(currentItem)) {
                    try {
                        mHelper.consumeAsync(inventory.getPurchase(currentItem), null);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }

                if (inventory.hasPurchase("android.test.purchased")) {
                    try {
                        mHelper.consumeAsync(inventory.getPurchase("android.test.purchased"), null);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A null purchase is reported as cancel even when the result is a failure. A failure
            // that has a purchase gives onPayFail. A success whose SKU differs from currentItem
            // produces no callback at all.
            if (purchase == null) {
                if (mListener != null) {
                    mListener.cancel();
                }
            } else if (result.isFailure()) {
                if (mListener != null) {
                    mListener.onPayFail();
                }
            } else {
                String sku = purchase.getSku();
                if (sku.equals(currentItem)) {
                    if(isVerifyCode(purchase)){
                        consumeItem();
                    }else {
                        if (mListener != null) {
                            mListener.onPayFail();
                        }
                    }
                }
            }
        }
    };

    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Any non-failure result moves on to the consume. A failed query, or a missing helper,
            // reports onPayFail.
            if(mHelper != null && !result.isFailure()) {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(currentItem), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }else {
                if(mListener != null){
                    mListener.onPayFail();
                }
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Checks the payload a second time, which also refreshes currentGGToken. Only a
            // successful consume with a matching payload reaches onPaySuccess.
            if (isVerifyCode(purchase) && result.isSuccess()) {
                Log.d(TAG, "purchase: " + purchase.getDeveloperPayload());
                if (mListener != null) {
                    mListener.onPaySuccess(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature(), purchase.getToken());
                }
            } else {
                if (mListener != null) {
                    mListener.onPayFail();
                }
            }
        }
    };

    /**
     * After this, buyItem does nothing visible, because no listener remains, until init and
     * addGooglePayListener run again.
     */
    public void destroy(){
        if(mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
        mListener = null;
    }

    public void addGooglePayListener(GooglePayListener listener){
        this.mListener = listener;
    }

    /**
     * cancel means no purchase came back, and onPaySuccess fires only after the purchase has been
     * consumed.
     */
    public interface GooglePayListener {
        void onPaySuccess(String idTransaction, String origin, String signature, String token);
        void onPayFail();
        void cancel();
    }

}
