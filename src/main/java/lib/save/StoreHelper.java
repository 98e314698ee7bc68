/*
 * A PreferentBase over a named file. The public NAME and PREFIX_KEY_CACHE strings are not used
 * inside this class.
 */
package lib.save;

import android.content.Context;

public class StoreHelper extends PreferentBase {
	public static String NAME = "vn.com.vip777.AppPreferent";
	public static String PREFIX_KEY_CACHE = "prefix_vip777_";

	public StoreHelper(Context context, String name) {
		super(context, name);
	}
}
