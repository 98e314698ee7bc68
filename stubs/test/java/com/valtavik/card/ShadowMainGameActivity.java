/*
 * Stand-in for the game's native library "game" (the cocos2d-x engine and the game's own native
 * code, not part of this project): Robolectric calls these instead of MainGameActivity's native
 * methods, and each nativecall is kept for the start and the tests to read.
 */
package com.valtavik.card;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainGameActivity.class)
public class ShadowMainGameActivity extends ShadowActivity {
	/** Each nativecall in order, as "type data". */
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	protected void nativeInit() {
	}

	@Implementation
	protected void nativecall(int callType, String jsonData) {
		calls.add(callType + " " + jsonData);
	}
}
