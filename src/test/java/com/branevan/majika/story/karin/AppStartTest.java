/*
 * Checks how the app starts. The launcher intent must resolve to MajikaStory running under
 * MainApplication. The launched screen must hold the Cocos2d-x surface as its first content child
 * and the web view column on a black background. ConversionActivity must relaunch the game as a
 * launcher start and then finish. The back key must reach the game, which the tests read from the
 * native call log.
 */
package com.branevan.majika.story.karin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherEntryStartsApplicationAndGameScreen() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving through the package manager tests the manifest entry itself, not just that
		// MajikaStory can be built.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		assertEquals(MajikaStory.class.getName(), info.activityInfo.name);
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

		MajikaStory activity = TestApp.launch();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertTrue(MajikaStory.mWebViewRoot.isAttachedToWindow());
		assertEquals(Color.BLACK, ((ColorDrawable) MajikaStory.mWebViewRoot.getBackground()).getColor());
	}

	@Test
	public void conversionActivityForwardsToGameAsLauncherAndFinishes() {
		ConversionActivity forwarder = Robolectric.buildActivity(ConversionActivity.class).setup().get();
		Intent started = shadowOf(forwarder).getNextStartedActivity();
		assertEquals(MajikaStory.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		// assertEquals compares the whole flag set, so any extra flag on the forwarding intent
		// fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
		assertTrue(forwarder.isFinishing());
	}

	@Test
	public void backKeyIsConsumedAndReachesGameOnUiThread() {
		MajikaStory activity = TestApp.launch();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The game call is posted to the UI thread, so it shows up in the log only after the
		// looper runs.
		TestApp.idle();
		assertEquals(Collections.singletonList("keyBackEvent()"), TestApp.nativeCalls());

		// Any other key is not consumed. The log list covers the whole test, so finding it still
		// holding the single back call shows this key added nothing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		TestApp.idle();
		assertEquals(Collections.singletonList("keyBackEvent()"), TestApp.nativeCalls());
	}
}
