/*
 * Checks that values of each type, written through the shared StoreHelper instance, are read back
 * by a separately built StoreHelper of the same name. This shows the data lives in the named
 * store, not in the object.
 */
package lib.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoreHelperTest {
	@Test
	public void typedValuesAreStoredAndReadBack() {
		// Cleared so that getInstance builds its store on this test's application.
		ReflectionHelpers.setStaticField(PreferentBase.class, "instance", null);
		Context context = RuntimeEnvironment.getApplication();
		StoreHelper.getInstance(context, StoreHelper.NAME).putString("s", "v").putLong("l", 1L << 40)
				.putInt("i", 7).putFloat("f", 1.5f).putBoolean("b", true);
		PreferentBase store = new StoreHelper(context, StoreHelper.NAME);
		// Each put returns the store itself, so writes chain.
		assertSame(store, store.putString("t", "w").putInt("j", 1));
		assertEquals("v", store.getString("s", ""));
		assertEquals(1L << 40, store.getLong("l", 0));
		assertEquals(7, store.getInt("i", 0));
		assertEquals(1.5f, store.getFloat("f", 0f), 0f);
		assertTrue(store.getBoolean("b", false));
		// A missing key gives the default that was passed in.
		assertEquals("d", store.getString("missing", "d"));
	}
}
