/*
 * Tests AMoAd's native ad row against StandInServer. The first test waits until the served ad's
 * image and titles fill the row, then checks that a click opens that ad's link. The second stops
 * the server and checks that the failure listener gets back the sid, tag and view it was given.
 * The manager singleton outlives a single test, so the first test clears its static instance
 * before it needs this test's Application.
 */
package com.branevan.majika.story.karin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amoad.AMoAdNativeViewManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AmoadNativeAdTest {

	@Test
	public void adRowShowsServedAdAndClickOpensItsLink() throws Exception {
		// The manager singleton keeps an earlier test's Application; drop it so the click reaches this one's.
		Field instance = AMoAdNativeViewManager.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		StandInServer.start();
		MajikaStory activity = TestApp.launch();
		ImageView image = activity.findViewById(R.id.amoad_image);
		TextView title = activity.findViewById(R.id.amoad_title_short);
		// The image and text arrive through background work that posts back to the main thread, so
		// the looper runs until both are set, for up to 5 s.
		TestApp.idleUntil(() -> image.getDrawable() != null && title.length() > 0);
		assertNotNull(image.getDrawable());
		String n = title.getText().toString().replace("Stand-in ad ", "");
		assertEquals("Stand-in ad " + n + " for the native ad row",
				((TextView) activity.findViewById(R.id.amoad_title_long)).getText().toString());
		assertEquals("Stand-in service", ((TextView) activity.findViewById(R.id.amoad_service_name)).getText().toString());

		((View) image.getParent()).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1:8765/amoad/click/" + n, opened.getDataString());
	}

	@Test
	public void serverDownCallsFailureListenerAndAppGoesOn() throws Exception {
		StandInServer.stop();
		MajikaStory activity = TestApp.launch();
		// nanoTime makes the sid unique, so it cannot match an id an earlier test prepared on the
		// same singleton.
		String sid = "down-" + System.nanoTime();
		Object[] failed = new Object[3];
		AMoAdNativeViewManager manager = AMoAdNativeViewManager.getInstance(activity);
		manager.prepareAd(sid, true, true);
		View view = manager.createView(sid, "tag-1", R.layout.amoadsdk_img_text, (s, tag, v) -> {
			failed[0] = s;
			failed[1] = tag;
			failed[2] = v;
		});
		TestApp.idleUntil(() -> failed[2] != null);
		assertEquals(sid, failed[0]);
		assertEquals("tag-1", failed[1]);
		// assertSame checks that the listener receives the exact view that createView returned.
		assertSame(view, failed[2]);
		assertFalse(activity.isFinishing());
	}
}
