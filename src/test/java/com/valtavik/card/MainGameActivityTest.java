/*
 * Checks MainGameActivity's request handling end to end under Robolectric. Each test starts a
 * fresh activity through Launch.start() and sends JSON requests, a functionName plus a params
 * array, through callOut. Results are read from the recorded nativecalls, toasts, dialogs, started
 * intents and system state. Package presence and checkActivities on Robolectric's package manager
 * and application decide which branch each request takes.
 */
package com.valtavik.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.facebook.FacebookSdk;

import lib.util.EmailHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {
	/**
	 * Kept so a test can drive the lifecycle further.
	 */
	private ActivityController<MainGameActivity> controller;
	private MainGameActivity activity;

	@Before
	public void launch() {
		controller = Launch.start();
		activity = controller.get();
	}

	/** Sends a request as the native side does and returns the nativecalls it caused. */
	private String call(String request) {
		ShadowMainGameActivity.calls.clear();
		// callOut itself always returns empty; every reply arrives as a nativecall.
		assertEquals("", activity.callOut(request));
		shadowOf(Looper.getMainLooper()).idle();
		// Each entry is "type data", and the entries are joined by newlines; exit alone gives "0
		// ".
		return String.join("\n", ShadowMainGameActivity.calls);
	}

	private Intent started() {
		// Pops the next started intent, or null when none remains, so each check consumes one.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package, so getPackageInfo lookups for it succeed.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void launchShowsEngineViewKeepsScreenOnAndReportsToFacebook() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(FacebookSdk.isInitialized());
		// Runs the rest of the lifecycle, so teardown must also complete without error.
		controller.pause().stop().destroy();
	}

	@Test
	public void exitDialogSendsExitOnlyOnPositiveButton() {
		// Function 0 shows an exit dialog with the app icon; the negative button must send
		// nothing.
		call("{\"functionName\":0,\"params\":[]}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowMainGameActivity.calls.isEmpty());

		call("{\"functionName\":0,\"params\":[]}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button sends nativecall type 0 with empty data, which prints as "[0 ]".
		assertEquals("[0 ]", ShadowMainGameActivity.calls.toString());
	}

	@Test
	public void quitSendsExit() {
		// Function 8 exits at once, with no dialog.
		assertEquals("0 ", call("{\"functionName\":8,\"params\":[]}"));
	}

	@Test
	public void internetCheckToastsOfflineAndKeepsDeviceId() throws Exception {
		// With no active network, the check shows the offline toast and still replies with result
		// 1 and a device id.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String first = call("{\"functionName\":1,\"params\":[]}");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("M\u1ea5t k\u1ebft n\u1ed1i m\u1ea1ng"));
		// substring(2) drops the "1 " type prefix and leaves the JSON reply.
		JSONObject reply = new JSONObject(first.substring(2));
		assertEquals(1, reply.getInt("result"));
		assertNotEquals("", reply.getString("deviceId"));

		// Launch.start clears the singleton but not the stored preferences, so the reply must
		// repeat the first id exactly.
		controller = Launch.start(); // a restart reads the id that was kept
		activity = controller.get();
		assertEquals(first, call("{\"functionName\":1,\"params\":[]}"));

		// Once ANDROID_ID is set, getDeviceId_2 returns it rather than the kept id.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", MainGameActivity.getDeviceId_2());
	}

	@Test
	public void cacheReadsEmptyThenStoredData() {
		// When the last param is 1 the call reads; with nothing stored yet it replies strData []
		// and isUpdate 1.
		assertEquals("9 {\"cacheType\":3,\"strData\":[],\"isRead\":1,\"isUpdate\":1}",
				call("{\"functionName\":9,\"params\":[3,0,\"\",1]}"));
		// When the last param is 0, the string in params[2] is stored and the reply has isRead 0.
		assertEquals("9 {\"cacheType\":3,\"strData\":[],\"isRead\":0,\"isUpdate\":0}",
				call("{\"functionName\":9,\"params\":[3,0,\"{\\\"a\\\":1}\",0]}"));
		// A later read returns the stored string parsed as a JSON object, with isUpdate 0.
		assertEquals("9 {\"cacheType\":3,\"strData\":{\"a\":1},\"isRead\":1,\"isUpdate\":0}",
				call("{\"functionName\":9,\"params\":[3,0,\"\",1]}"));
	}

	@Test
	public void feedbackMailOpensChooserOrToastsWithoutMailApp() {
		// Function 11 subtype 1 starts a chooser for result with code EmailHelper.SEND_MAIL,
		// wrapping a message/rfc822 mail addressed to params[2].
		call("{\"functionName\":11,\"params\":[0,1,\"help@example.com\"]}");
		org.robolectric.shadows.ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EmailHelper.SEND_MAIL, sent.requestCode);
		Intent mail = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		EmailHelper.getInstance().sendEmail(activity.getApplication(), new String[] {"a@example.com"}, "s", "b");
		Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
		// An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// checkActivities(true) makes unresolved intents throw, so with no mail app the activity
		// shows a toast instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		call("{\"functionName\":11,\"params\":[0,1,\"help@example.com\"]}");
		assertEquals("No email client installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void supportCallOpensDialer() {
		call("{\"functionName\":11,\"params\":[0,2,\"1900#1\"]}");
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// A '#' left unencoded would become a fragment and drop out of the scheme-specific part,
		// so this checks that the number was kept whole.
		assertEquals("1900#1", dial.getData().getSchemeSpecificPart());
		call("{\"functionName\":16,\"params\":[1,\"\",\"\",\"19001234\"]}");
		// Function 16 type 1 dials params[3] as a tel: URI.
		assertEquals("tel:19001234", started().getDataString());
	}

	@Test
	public void facebookPageOpensInAppWhenInstalledElseInBrowser() {
		// Without the Facebook app, function 11 subtype 3 opens the link in params[2]; an empty
		// link starts nothing.
		call("{\"functionName\":11,\"params\":[0,3,\"https://fb.com/page\",\"123\"]}");
		assertEquals("https://fb.com/page", started().getDataString());
		call("{\"functionName\":11,\"params\":[0,3,\"\",\"123\"]}");
		assertNull(started());

		install("com.facebook.katana");
		call("{\"functionName\":11,\"params\":[0,3,\"https://fb.com/page\",\"123\"]}");
		assertEquals("fb://page/123", started().getDataString());
		call("{\"functionName\":16,\"params\":[3,\"https://fb.com/page\",\"123\",\"\"]}");
		assertEquals("fb://page/123", started().getDataString());

		// With the app gone and unresolved intents throwing, the call must only not crash.
		shadowOf(activity.getPackageManager()).deletePackage("com.facebook.katana");
		shadowOf(activity.getApplication()).checkActivities(true);
		call("{\"functionName\":16,\"params\":[3,\"https://fb.com/page\",\"123\",\"\"]}");
	}

	@Test
	public void messengerOpensWhenInstalledElseTheFacebookPage() {
		// Without Messenger, function 16 type 2 falls back to the page link.
		call("{\"functionName\":16,\"params\":[2,\"https://fb.com/page\",\"123\",\"\"]}");
		assertEquals("https://fb.com/page", started().getDataString());

		install("com.facebook.orca");
		// With Messenger installed, the intent is pinned to its package and uses params[2] as the
		// user id.
		call("{\"functionName\":16,\"params\":[2,\"https://fb.com/page\",\"123\",\"\"]}");
		Intent messenger = started();
		assertEquals("com.facebook.orca", messenger.getPackage());
		assertEquals("fb-messenger://user/123", messenger.getDataString());
	}

	@Test
	public void storePageOpensMarketElseWebPage() {
		// Function 11 subtype 4 opens the market: URI for the package named in params[2].
		call("{\"functionName\":11,\"params\":[0,4,\"com.x\"]}");
		assertEquals("market://details?id=com.x", started().getDataString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.x"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.browser";
		browser.activityInfo.name = "com.browser.Main";
		shadowOf(activity.getApplication()).checkActivities(true);
		// Nothing resolves yet, so this call must just not throw.
		call("{\"functionName\":11,\"params\":[0,4,\"com.x\"]}");
		// Once a browser resolves the Play web URL, that web intent is the one started.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		call("{\"functionName\":11,\"params\":[0,4,\"com.x\"]}");
		assertEquals(web.getData(), started().getData());
	}

	@Test
	public void openMarket2OpensMarketAndExitsWhenAsked() {
		ShadowMainGameActivity.calls.clear();
		// With false, the market page opens and no exit is sent.
		activity.OpenMarket2("com.x", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.x", started().getDataString());
		assertTrue(ShadowMainGameActivity.calls.isEmpty());
		shadowOf(activity.getApplication()).checkActivities(true);
		// With exit asked, nativecall 0 follows even when the market cannot be opened.
		activity.OpenMarket2("com.x", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0 ]", ShadowMainGameActivity.calls.toString());
	}

	@Test
	public void linksOpenUnlessEmpty() {
		// Function 13 and function 11 subtype 7 both open the given URL; an empty URL starts
		// nothing.
		call("{\"functionName\":13,\"params\":[\"https://example.com/a\"]}");
		assertEquals("https://example.com/a", started().getDataString());
		call("{\"functionName\":11,\"params\":[0,7,\"https://example.com/b\"]}");
		assertEquals("https://example.com/b", started().getDataString());
		call("{\"functionName\":11,\"params\":[0,7,\"\"]}");
		assertNull(started());
		// With unresolved intents throwing, both calls must fail quietly.
		shadowOf(activity.getApplication()).checkActivities(true);
		call("{\"functionName\":13,\"params\":[\"https://example.com/a\"]}");
		call("{\"functionName\":11,\"params\":[0,7,\"https://example.com/b\"]}");
	}

	@Test
	public void screenLockHoldsAndReleasesWakeLock() {
		// Function 14 holds a wake lock for true and releases it for false.
		call("{\"functionName\":14,\"params\":[true]}");
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		call("{\"functionName\":14,\"params\":[false]}");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void closeKeyboardHidesSoftInput() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown on the engine view first, so function 20 has something to hide.
		imm.showSoftInput(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		call("{\"functionName\":20,\"params\":[]}");
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void deviceInfoFollowsItsRules() {
		assertEquals("1", MainGameActivity.getVersionCode());
		ShadowBuild.setManufacturer("lge");
		ShadowBuild.setModel("Nexus 5");
		// The manufacturer is capitalized and the spaces are removed from the model: lge and Nexus
		// 5 give Lge_Nexus5.
		assertEquals("Lge_Nexus5", MainGameActivity.getDeviceName());
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("samsung galaxy s");
		// A model that already starts with the manufacturer is used alone, each word capitalized
		// and its spaces kept.
		assertEquals("Samsung Galaxy S", MainGameActivity.getDeviceName());
		ShadowBuild.setVersionRelease("15 beta 2");
		// Spaces are stripped from the release: "15 beta 2" gives "15beta2".
		assertEquals("15beta2", MainGameActivity.getVersionOS());
	}

	@Test
	public void badRequestsAreSkipped() {
		// Non-JSON, a missing params array and too few params are all ignored: no reply, no
		// started activity, no dialog.
		assertEquals("", call("not json"));
		assertEquals("", call("{\"functionName\":8}"));
		assertEquals("", call("{\"functionName\":16,\"params\":[1,\"\",\"\"]}"));
		assertNull(started());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
