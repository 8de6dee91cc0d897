/*
 * Robolectric tests of NativeSpot against StandInServer. They check which prepareAd forms a spot
 * accepts and the allowed ranges of begin index and interval. They also check that requestAd
 * answers null without a server call before any prepare, and that an answer in another format is
 * dropped. Finally, server settings must be saved per sid, with the frequency sent back on the
 * next request.
 */
package com.amoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NativeSpotTest {

	/**
	 * A fresh sid per test instance keeps preferences saved and requests recorded by other tests
	 * out of each check.
	 */
	private final String sid = "spot-" + System.nanoTime();

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void assertRejected(Runnable call) {
		try {
			call.run();
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** Asks the spot for an ad and waits, at most 5 s, for the answer posted to the main looper. */
	private static AMoAdNativeInfo request(NativeSpot spot) throws InterruptedException {
		// The single slot stays null until the listener runs, so a null ad is stored as the string
		// null to tell it apart from no answer yet.
		Object[] answer = new Object[1];
		spot.requestAd(info -> answer[0] = info == null ? "null" : info);
		// Idling the main looper each round lets callbacks posted there run.
		for (int i = 0; i < 100 && answer[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(answer[0] != null);
		return answer[0] instanceof AMoAdNativeInfo ? (AMoAdNativeInfo) answer[0] : null;
	}

	private boolean serverAsked(String query) {
		// The & after the sid stops a prefix match, so sid spot-12 does not count requests for
		// spot-123; an empty query matches any request for this sid.
		return StandInServer.requests().stream().anyMatch(r -> r.contains("sid=" + sid + "&") && r.contains(query));
	}

	@Test
	public void firstPrepareFixesTheAdKindOfItsSid() {
		NativeSpot spot = new NativeSpot(app(), sid);
		spot.prepareAd(true, true);
		spot.prepareAd(false, false);
		// After two boolean prepares, both the no-argument form and the four-argument form must
		// throw IllegalArgumentException for this sid.
		assertRejected(spot::prepareAd);
		assertRejected(() -> spot.prepareAd(0, 0, true, true));
	}

	@Test
	public void beginIndexAndIntervalMustBeInRange() {
		NativeSpot spot = new NativeSpot(app(), sid);
		assertRejected(() -> spot.prepareAd(-1, 0));
		assertRejected(() -> spot.prepareAd(1025, 0));
		// An interval of 1 is rejected, while 0 and 2 pass.
		assertRejected(() -> spot.prepareAd(0, 1));
		assertRejected(() -> spot.prepareAd(0, 1025));
		spot.prepareAd(0, 2);
		spot.prepareAd(1024, 1024);
		spot.prepareAd(0, 0);
	}

	@Test
	public void requestBeforePrepareAnswersNullWithoutAsking() throws Exception {
		StandInServer.start();
		assertNull(request(new NativeSpot(app(), sid)));
		assertFalse(serverAsked(""));
	}

	@Test
	public void answerInAnotherFormatIsDropped() throws Exception {
		StandInServer.start();
		NativeSpot spot = new NativeSpot(app(), sid);
		spot.prepareAd();
		assertNull(request(spot));
		assertTrue(serverAsked(""));
	}

	@Test
	public void serverSettingsAreSavedForSidAndFrequencySentBack() throws Exception {
		StandInServer.start();
		NativeSpot spot = new NativeSpot(app(), sid);
		spot.prepareAd(true, true);
		assertEquals("Stand-in ad 1", request(spot).getTitleShort());
		assertEquals("1", AMoAdPreference.getFrequency(app(), sid));
		assertEquals(3, AMoAdPreference.getBeginIndex(app(), sid, -1));
		assertEquals(5, AMoAdPreference.getInterval(app(), sid, -1));
		assertEquals("Stand-in ad 2", request(spot).getTitleShort());
		assertTrue(serverAsked("&fq=1"));
	}
}
