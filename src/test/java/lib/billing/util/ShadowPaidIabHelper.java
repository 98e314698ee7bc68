package lib.billing.util;

import android.app.Activity;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** For tests only: a store where each purchase is paid and then owned until consumed. */
@Implements(IabHelper.class)
public class ShadowPaidIabHelper {
	/** The payload the store hands back; null gives back the one that was sent. */
	public static String payload;
	@RealObject
	private IabHelper helper;

	@Implementation
	protected void launchPurchaseFlow(Activity act, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String extraData) throws Exception {
		Purchase purchase = new Purchase(new JSONObject().put("orderId", "order-1").put("productId", sku)
				.put("purchaseToken", "token-1").put("developerPayload", payload != null ? payload : extraData)
				.toString(), "signature-1");
		helper.mOwned.mPurchaseMap.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, null), purchase);
	}
}
