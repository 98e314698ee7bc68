/*
 * Runs MainGameActivity under Robolectric as a scripted session. start() builds a fresh activity
 * and clears both the preferences singleton and the native-call log. run() then passes each
 * non-blank line of the calls file to callOut. After each line it idles the main looper so posted
 * work runs, then prints the recorded nativecalls, any new toast, a newly shown dialog and each
 * started activity. The tests reuse start() for their own setup.
 */
package com.valtavik.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import lib.save.PreferentBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: launches MainGameActivity as Android would and plays the native side, sending each
 * line of the file named by -Dcalls to callOut and printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/** Created, started and resumed as in a new process, its package signed as an installed app's is. */
	public static ActivityController<MainGameActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the app's package one signature, so code that reads its signing info finds one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
		// Dropping the PreferentBase singleton stops a store object from an earlier start being
		// reused.
		ReflectionHelpers.setStaticField(PreferentBase.class, "instance", null);
		// calls is static and shared by every test, so it is emptied before each launch.
		ShadowMainGameActivity.calls.clear();
		// setup() takes the activity through create, start, postCreate, resume and visible, in
		// that order.
		return Robolectric.buildActivity(MainGameActivity.class).setup();
	}

	@Test
	public void run() throws Exception {
		MainGameActivity activity = start().get();
		System.out.println("getVersionCode: " + MainGameActivity.getVersionCode());
		System.out.println("getDeviceName: " + MainGameActivity.getDeviceName());
		System.out.println("getDeviceId_2: " + MainGameActivity.getDeviceId_2());
		System.out.println("getVersionOS: " + MainGameActivity.getVersionOS());
		AlertDialog dialog = null;
		// Paths.get throws when -Dcalls is not set, because getProperty then gives null.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.trim().isEmpty()) continue;
			// The toast count is taken first, so only a toast caused by this line is printed.
			int toasts = ShadowToast.shownToastCount();
			ShadowMainGameActivity.calls.clear();
			System.out.println("> " + line);
			activity.callOut(line);
			// callOut may post work to the main thread; idling runs that work before the results
			// are read.
			shadowOf(Looper.getMainLooper()).idle();
			for (String call : ShadowMainGameActivity.calls) System.out.println("  nativecall " + call);
			if (ShadowToast.shownToastCount() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			// The dialog is compared by identity with the last one printed, so each dialog is
			// printed once, when it first becomes the latest.
			if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
				dialog = ShadowAlertDialog.getLatestAlertDialog();
				System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
			// Drains the queue of started intents, so each one is printed once.
			for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
				System.out.println("  started: " + describe(i));
			}
		}
	}

	/** Action, data and extras, with arrays and a wrapped intent spelled out. */
	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(intent.getAction() + " " + intent.getData());
		Bundle extras = intent.getExtras();
		// A null extras bundle counts as having no keys.
		for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) {
			Object value = extras.get(key);
			// A wrapped Intent is described recursively, object arrays are printed element by
			// element, and any other value uses its toString.
			s.append("\n    ").append(key).append(" = ").append(value instanceof Intent ? describe((Intent) value)
					: value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
		}
		return s.toString();
	}
}
