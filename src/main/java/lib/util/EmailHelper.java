/*
 * Opens system screens that let the user make contact: an email chooser filled with a feedback
 * template and device details, or the dialer with a number. The code sends nothing itself, and the
 * user finishes the action in the app they pick.
 */
package lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class EmailHelper {
	private static EmailHelper mInstance;
	/**
	 * Request code that comes back to the Activity's onActivityResult when the chooser was started
	 * from an Activity.
	 */
	public static final int SEND_MAIL = 882;
	public static EmailHelper getInstance() {
		if (mInstance == null)
			mInstance = new EmailHelper();
		return mInstance;
	}

	public void feedBackCardPro(Context context, String email) {
		String[] recs = {email};
		String mSubject = "[Bài PRO] Góp ý của người dùng";

		// Device details are appended after the template text. Build.VERSION.SDK gives the API
		// level as a string.
		String deviceInfo = "";
		deviceInfo += "\n OS Version: " + System.getProperty("os.version") + "("
				+ android.os.Build.VERSION.INCREMENTAL + ")";

		deviceInfo += "\n OS API Level: " + android.os.Build.VERSION.SDK;

		deviceInfo += "\n Device: " + android.os.Build.BRAND;

		deviceInfo += "\n Model (and Product): " + android.os.Build.MODEL + " ("
				+ android.os.Build.PRODUCT + ")";

		String mBody = "Chào admin, \n\n..... \n\n..... \n\nThanks, \n\n\n\n"
				+ "***** THÔNG TIN MÁY ****" + deviceInfo + "\n";

		sendEmail(context, recs, mSubject, mBody);
	}

	public void sendEmail(Context context, String[] recips, String subject,
			String body) {
		Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
		// The message/rfc822 type limits the chooser to apps that handle email. When none is
		// installed, the toast below is shown.
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_EMAIL, recips);
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);

		try {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(Intent.createChooser(
						email, "Send FeedBack"), SEND_MAIL);
			} else {
				// Outside an Activity the chooser needs a task of its own.
				context.startActivity(Intent.createChooser(email,
						"Send FeedBack").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(context, "No email client installed.",
					Toast.LENGTH_LONG).show();
		}
	}

    public void callSupport(Context context, String tel){
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // Uri.encode keeps characters such as # from being read as URI syntax. ACTION_DIAL only
        // fills in the number, and NEW_TASK lets a non-Activity context start it.
        callIntent.setData(Uri.parse("tel:" + Uri.encode(tel)));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
    }
}
