package lib.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import lib.save.PreferentBase;
import lib.save.StoreHelper;

public class DeviceIDHelper {
	public static Context context;
	private static final String KEY_DEVICE_ID = "device_id";

	/**
	 * The device's ANDROID_ID, or without one a random UUID made once and kept in the app's
	 * preferences, so every call gives the same id.
	 */
	public static String generateID() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id))
			return id;
		PreferentBase store = StoreHelper.getInstance(context, StoreHelper.NAME);
		id = store.getString(KEY_DEVICE_ID, "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			store.putString(KEY_DEVICE_ID, id);
		}
		return id;
	}
}
