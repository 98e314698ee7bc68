/*
 * Stand-in for the cocos2d-x engine's GL view (the engine and its renderer are not part of this
 * project): a plain GLSurfaceView that can hide the soft keyboard it opened.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView mGLSurfaceView;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mGLSurfaceView = this;
	}

	public static void closeIMEKeyboard() {
		InputMethodManager imm = (InputMethodManager) mGLSurfaceView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mGLSurfaceView.getWindowToken(), 0);
	}
}
