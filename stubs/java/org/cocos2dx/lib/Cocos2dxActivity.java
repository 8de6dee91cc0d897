package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's host activity (the engine is not rebuilt): it loads the
 * game's native library and shows the surface view that onCreateView gives as its content.
 */
public class Cocos2dxActivity extends Activity {

	private static Context sContext;

	static {
		System.loadLibrary("cocos2dcpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Unlike the engine's activity, this adds no renderer and no text-input layer around the
		// view.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public static Context getContext() {
		return sContext;
	}
}
