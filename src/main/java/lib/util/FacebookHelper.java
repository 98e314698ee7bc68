/*
 * Wraps Facebook actions for one activity. onCreate must run before onActivityResult, because it
 * initializes the SDK and creates the callback manager that results are forwarded to. Pages and
 * Messenger chats open through ACTION_VIEW intents. The fb: or fb-messenger: scheme is used only
 * when isInstalled finds the matching app's package.
 */
package lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

public class FacebookHelper {
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String MESSENGER_PACKAGE = "com.facebook.orca";
	private Activity mActivity;
	private CallbackManager mCallbackManager;

	public FacebookHelper(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		mCallbackManager = CallbackManager.Factory.create();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** The page in the Facebook app when it is installed, else the link in the browser. */
	public void openFacebookApp(String link, String pageId) {
		Uri uri = isInstalled(FACEBOOK_PACKAGE) ? Uri.parse("fb://page/" + pageId) : Uri.parse(link);
		try {
			// When no activity handles the URI, the exception is swallowed and the call does
			// nothing.
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
		}
	}

	public boolean hasMessengerInstalled() {
		return isInstalled(MESSENGER_PACKAGE);
	}

	public void openFacebookMessager(String id) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/" + id));
		intent.setPackage(MESSENGER_PACKAGE);
		// There is no catch here, so ActivityNotFoundException reaches the caller;
		// hasMessengerInstalled reports beforehand whether the package is present.
		mActivity.startActivity(intent);
	}

	private boolean isInstalled(String packageName) {
		try {
			// Only whether the lookup throws matters, so flag 0 asks for no extra package details.
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
