/*
 * Tests the app's SDK hooks through what they log, show or start. It checks the message-launch
 * broadcast, one GA tracker per screen hit, the ad wall and exit dialogs, the AppliPromotion
 * wall's once-a-day record, the GameFeat wall, the review popup with its ticket, and the Appvador
 * banner. Singletons kept across tests, AppRate and MajikaStory's static ad view, are reset or
 * read through reflection. The helpers filter log lines by prefix and search a view tree
 * depth-first.
 */
package com.branevan.majika.story.karin;

import static com.unicon_ltd.konect.sdk.KonectNotificationsAPI.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amoad.amoadsdk.AMoAdSdkWallActivity;

import hotchemi.android.rate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

	@Test
	public void onlyMessageLaunchBroadcastsItsId() {
		final List<String> ids = new ArrayList<String>();
		BroadcastReceiver r = new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				ids.add(i.getStringExtra("id"));
			}
		};
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		lbm.registerReceiver(r, new IntentFilter("onLaunchFromMessage"));
		// Three launches follow: one with a message id, one with a notification id, one plain.
		// Only the message launch is expected to broadcast.
		TestApp.launch(new Intent().putExtra(EXTRA_MESSAGE_ID, "m1").putExtra(EXTRA_MESSAGE, "hi").putExtra(EXTRA_EXTRA, "{\"k\":1}"));
		TestApp.launch(new Intent().putExtra(EXTRA_NOTIFICATION_ID, "n1"));
		TestApp.launch();
		lbm.unregisterReceiver(r);
		assertEquals(Arrays.asList("m1"), ids);
	}

	@Test
	public void sendGAHitsOneAppTrackerPerScreen() {
		TestApp.launch();
		MajikaStory.sendGA("title");
		MajikaStory.sendGA("shop");
		String tid = RuntimeEnvironment.getApplication().getString(R.string.ga_trackingId);
		assertEquals(Arrays.asList("hit tid=" + tid + " cd=title t=screenview", "hit tid=" + tid + " cd=shop t=screenview"), logs("GAv4", "hit "));
		// Only the "hit " lines carry the screen. Exactly one message starting with "tid=" over
		// two screens is how the test sees a single tracker.
		assertEquals(1, logs("GAv4", "tid=").size());
	}

	@Test
	public void adWallShowsOnceAndExitQuitEndsGame() {
		TestApp.launch();
		MajikaStory.showAdWall();
		// The second call comes while the first wall is pending, and the shown-dialog list must
		// still hold only one dialog.
		MajikaStory.showAdWall();
		TestApp.idle();
		Dialog wall = ShadowDialog.getLatestDialog();
		assertEquals(Collections.singletonList(wall), ShadowDialog.getShownDialogs());
		assertNotNull(find(wall.getWindow().getDecorView(), v -> text(v).contains("PLAIN_TEXT")));
		wall.dismiss();
		MajikaStory.showAidExit();
		TestApp.idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit != wall && exit.isShowing());
		// Clicking the exit dialog's "Quit" button must reach the game as a single cocosEnd()
		// call.
		find(exit.getWindow().getDecorView(), v -> text(v).equals("Quit")).performClick();
		assertEquals(Arrays.asList("cocosEnd()"), TestApp.nativeCalls());
		exit.dismiss();
	}

	@Test
	public void appliPromotionWallGetsAppKeyAndEndsFirstOfDay() {
		MajikaStory activity = TestApp.launch();
		MajikaStory.showAppliPromotionWall();
		TestApp.idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AMoAdSdkWallActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(activity.getString(R.string.APPLIPROMOTION_APP_ID), started.getStringExtra("appKey"));
		// Before the wall activity runs, today still counts as the first showing.
		assertTrue(MajikaStory.isFirstShowAppliPromotionWallOnToday());
		// Running the started intent through the wall's onCreate records today, after which the
		// day no longer counts as first.
		Robolectric.buildActivity(AMoAdSdkWallActivity.class, started).setup();
		assertFalse(MajikaStory.isFirstShowAppliPromotionWallOnToday());
	}

	@Test
	public void gameFeatActivatedOnStartAndWallShows() {
		TestApp.launch();
		MajikaStory.showGameFeatJNI();
		TestApp.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, logs("GameFeat", "activated").size());
		assertEquals(1, logs("GameFeat", "show wall (activated=true)").size());
	}

	@Test
	public void reviewPopupOnThirdCallAndOnlyRatingAddsTicket() throws Exception {
		// AppRate's singleton keeps the first test's context and counts: drop it to start fresh.
		field(AppRate.class, "singleton").set(null, null);
		TestApp.launch();
		// assertNull runs before each call, so the first two calls must show no dialog. The popup
		// may appear only after the third.
		for (int i = 0; i < 3; i++) {
			assertNull(ShadowDialog.getLatestDialog());
			MajikaStory.showReviewPopup();
			TestApp.idle();
		}
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The clicks go neutral, then negative, then positive, with the call list checked empty
		// before each one. So only the positive click adds the ticket.
		for (int b : new int[] { AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			assertTrue(TestApp.nativeCalls().isEmpty());
			d.getButton(b).performClick();
			TestApp.idle();
		}
		assertEquals(Arrays.asList("addTicket(1)"), TestApp.nativeCalls());
	}

	@Test
	public void appvadorCentredThenEmptiedOnNoAdOrStop() throws Exception {
		TestApp.launch();
		MajikaStory.startAppvador();
		// The frame is static and stays in the first test's activity, so the ad is read from its field.
		View ad = (View) field(MajikaStory.class, "mAdView").get(null);
		int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
		// getRules holds a nonzero entry for each rule set on the view, so both centring rules
		// must be present.
		assertTrue(rules[RelativeLayout.CENTER_HORIZONTAL] != 0 && rules[RelativeLayout.CENTER_VERTICAL] != 0);
		ViewGroup box = (ViewGroup) ad.getParent();
		ViewGroup frame = (ViewGroup) box.getParent();
		// Idling lets the ad result post back. With no ad, both the box and its frame end up
		// empty, and the game is told once.
		TestApp.idle();
		assertEquals(0, box.getChildCount() + frame.getChildCount());
		assertEquals(Arrays.asList("showIMobileBanner(true)"), TestApp.nativeCalls());

		MajikaStory.startAppvador();
		// The ad view is read again because its box may differ from the first round's. The frame
		// is the one captured earlier.
		box = (ViewGroup) ((View) field(MajikaStory.class, "mAdView").get(null)).getParent();
		MajikaStory.stopAppvador();
		TestApp.idle();
		assertEquals(0, box.getChildCount() + frame.getChildCount());
		// The count is still one, so the start-and-stop round added no native call.
		assertEquals(1, TestApp.nativeCalls().size());
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		// Makes private and static fields readable and writable for the resets and reads above.
		f.setAccessible(true);
		return f;
	}

	private static List<String> logs(String tag, String prefix) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
			// Keeps only messages that begin with the prefix, in logged order.
			if (i.msg.startsWith(prefix)) {
				out.add(i.msg);
			}
		}
		return out;
	}

	private static String text(View v) {
		// Non-text views give an empty string, so predicates can call contains or equals on any
		// view.
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	private static View find(View v, Predicate<View> p) {
		// Searches depth-first in pre-order and returns the first match, or null if none matches.
		if (p.test(v)) {
			return v;
		}
		// The instanceof check is part of the loop condition, so a leaf view exits the loop at
		// once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
