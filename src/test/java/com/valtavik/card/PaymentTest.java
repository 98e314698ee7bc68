/*
 * Sends one purchase request, function 2 with params "server-7" and 5, to two stores. The
 * IabHelper stub always answers unpaid; ShadowPaidIabHelper pays and hands back a chosen payload.
 * Each pay() starts a fresh activity, so only that purchase's nativecalls are returned.
 */
package com.valtavik.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import lib.billing.util.IabResult;
import lib.billing.util.ShadowPaidIabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static final String BUY = "{\"functionName\":2,\"params\":[\"server-7\",5]}";

	private String pay() {
		MainGameActivity activity = Launch.start().get();
		activity.callOut(BUY);
		shadowOf(Looper.getMainLooper()).idle();
		return String.join("\n", ShadowMainGameActivity.calls);
	}

	@Test
	public void storeAsShippedAnswersUnpaid() {
		assertEquals("2 {\"token\":\"\",\"result\":1}", pay());
	}

	@Test
	@Config(shadows = ShadowPaidIabHelper.class)
	public void paidPurchaseWithItsPayloadSucceedsWithToken() {
		ShadowPaidIabHelper.payload = null;
		// With the sent payload handed back, the purchase is accepted: result 0, plus the
		// signature and the token as iaptoken.
		assertEquals("2 {\"token\":\"token-1\",\"result\":0 , \"sign\":\"signature-1\", \"iaptoken\":\"token-1\"}", pay());
		assertEquals("Transaction successed, thank you for your payment!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = ShadowPaidIabHelper.class)
	public void paidPurchaseWithAnotherPayloadFails() {
		ShadowPaidIabHelper.payload = "server-8";
		// With a different payload the purchase is rejected: the token still comes back, but
		// result is 1.
		assertEquals("2 {\"token\":\"token-1\",\"result\":1}", pay());
		assertEquals("Transaction failed, please try again!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iabResultMessageCarriesResponseDescription() {
		IabResult plain = new IabResult(3, " ");
		IabResult own = new IabResult(0, "Done");
		assertTrue(plain.isFailure());
		// A blank message counts as none, so both results carry only the response description.
		assertEquals(plain.getMessage(), new IabResult(3, null).getMessage());
		// Any other message is followed by "(response: " and that description.
		assertEquals("Done (response: " + new IabResult(0, null).getMessage() + ")", own.getMessage());
	}
}
