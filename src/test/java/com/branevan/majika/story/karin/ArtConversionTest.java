/*
 * Tests ART conversion tracking against StandInServer, which records each request it gets. art()
 * narrows that record to this test's /p/ requests. The helpers wait for a given request, wait for
 * queued AsyncTasks, and find the marker files ART writes in the app's files directory. The cases
 * cover: a start conversion sent once and its user id reused by LTV, a resend after a failure
 * while the server was down, start pages routed through the conversion URL only once, nothing sent
 * while offline, and the install conversion enabled by meta-data.
 */
package com.branevan.majika.story.karin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jp.ART.android.ArtAdManager;
import jp.co.syrovio.android.Conversion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ArtConversionTest {

	private static final String PAGE = "http://example.com/start?a=1";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Size of the server's request record when the test began. The record keeps earlier tests'
	 * requests, so art() skips everything before this index.
	 */
	private int from;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		from = StandInServer.requests().size();
	}

	@Test
	public void initArtSendsStartConversionOnceThenLtvWithSameXuid() throws Exception {
		TestApp.launch();
		MajikaStory.initART();
		Uri cv = sent(0, "/p/cv?");
		assertEquals("majikastory", cv.getQueryParameter("_app"));
		assertEquals("1", cv.getQueryParameter("_xevent"));
		assertEquals("v2.1.1", cv.getQueryParameter("_sdkver"));
		String xuid = cv.getQueryParameter("_xuid");
		assertFalse(xuid.isEmpty());
		// The marker file appears only after the reply is handled, so the looper runs until it
		// exists.
		TestApp.idleUntil(() -> file("APP_CONVERSION_COMPLETED").exists());
		assertTrue(file("APP_CONVERSION_COMPLETED").exists());

		// Once the marker exists, a second initART sends no start conversion. The next request, at
		// index 1, is the LTV one, and the total stays at two.
		MajikaStory.initART();
		MajikaStory.sendARTLtv(7);
		Uri ltv = sent(1, "/p/ltv?");
		assertEquals("7", ltv.getQueryParameter("_ltv_id"));
		assertEquals(xuid, ltv.getQueryParameter("_xuid"));
		assertEquals(2, art().size());
	}

	@Test
	public void startConversionFailedWhileServerDownIsSentAgain() throws Exception {
		TestApp.launch();
		StandInServer.stop();
		try {
			MajikaStory.initART();
			// drain waits for the failed send to finish, so a missing marker means the send
			// failed, not that it is still running.
			drain();
			assertFalse(file("APP_CONVERSION_COMPLETED").exists());
		} finally {
			// The server is restarted in finally, so the retry below and later tests find it up
			// even if an assertion fails.
			StandInServer.start();
		}
		MajikaStory.initART();
		// The failed attempt never reached the server, so the resend is this test's first recorded
		// request.
		sent(0, "/p/cv?");
		drain();
		assertTrue(file("APP_CONVERSION_COMPLETED").exists());
	}

	@Test
	public void startPageOpensBrowserThroughConversionUrlOnce() throws Exception {
		// No activity is launched first. The browser intent is read from the Application, and an
		// ERROR under the ART tag is expected along the way.
		conversion().sendConversion(PAGE);
		TestApp.idleUntil(() -> file("CONVERSION_PAGE_OPENED").exists());
		assertTrue(ShadowLog.getLogsForTag("ART").stream().anyMatch(item -> item.type == Log.ERROR));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://127.0.0.1:8765/p/cv?"));
		assertEquals("1", view.getData().getQueryParameter("_xevent"));
		assertEquals(PAGE, view.getData().getQueryParameter("_rurl"));

		// With the page-opened marker already written, a second start page opens nothing.
		conversion().sendConversion(PAGE);
		drain();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void offlineSendsNothingAndEmptyStartPageOnlyMarksOpened() throws Exception {
		TestApp.launch();
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A DISCONNECTED WiFi network info makes the connectivity check read as offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MajikaStory.initART();
		MajikaStory.sendARTLtv(7);
		conversion().sendConversion(PAGE);
		// While offline, even the empty start page leaves no marker.
		conversion().sendConversion("");
		drain();
		assertTrue(art().isEmpty());
		assertFalse(file("CONVERSION_PAGE_OPENED").exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online, an empty page only writes the marker and opens no browser.
		conversion().sendConversion("");
		drain();
		assertTrue(file("CONVERSION_PAGE_OPENED").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void openConversionPageWrapsOnlyFirstPageOpenedWhileConnected() throws Exception {
		NetworkInfo online = cm.getActiveNetworkInfo();
		Conversion conversion = conversion();
		// With no active network at all, the page opens as given, without the conversion wrapper.
		shadowOf(cm).setActiveNetworkInfo(null);
		conversion.openConversionPage(PAGE);
		assertEquals(PAGE, shadowOf(app).getNextStartedActivity().getDataString());

		shadowOf(cm).setActiveNetworkInfo(online);
		conversion.openConversionPage(PAGE);
		// The first open while connected goes through the conversion URL, with _xevent 2 and the
		// page in _rurl. The open after it goes to the page directly again.
		Uri wrapped = shadowOf(app).getNextStartedActivity().getData();
		assertEquals("2", wrapped.getQueryParameter("_xevent"));
		assertEquals(PAGE, wrapped.getQueryParameter("_rurl"));
		conversion.openConversionPage(PAGE);
		assertEquals(PAGE, shadowOf(app).getNextStartedActivity().getDataString());

		// With the web conversion done, a web start page is not sent through the conversion URL again.
		conversion().sendConversion(PAGE);
		drain();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void installConversionIsSentOnlyWhenInstallCvIsOne() throws Exception {
		// Without ART_INSTALL_CV in the app's meta-data, nothing is sent.
		conversion().sendConversionOnInstall("ref=a");
		drain();
		assertTrue(art().isEmpty());

		// Writes the flag into the package info Robolectric reports for this app, so the following
		// call sees ART_INSTALL_CV set to "1".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("ART_INSTALL_CV", "1");
		conversion().sendConversionOnInstall("ref=a");
		Uri cv = sent(0, "/p/cv?");
		assertEquals("0", cv.getQueryParameter("_xevent"));
		assertEquals("ref=a", cv.getQueryParameter("_xuniq_add1"));
		// Lets the send finish and post back before the test ends.
		drain();
	}

	/** The conversion requests (/p/...) the server got since the test began; AMoAd's are left out. */
	private List<String> art() {
		List<String> all = StandInServer.requests();
		// For example, with from = 4 and six recorded lines, only the last two are looked at, and
		// of those only the ones starting with /p/ are kept.
		return all.subList(from, all.size()).stream().filter(r -> r.startsWith("/p/")).collect(Collectors.toList());
	}

	private Conversion conversion() {
		// Each call builds a new Conversion over a new ArtAdManager, so the once-only checks in
		// these tests hold across instances, not just inside one object.
		return new Conversion(new ArtAdManager(app));
	}

	private File file(String name) {
		// For example, file("CONVERSION_PAGE_OPENED") is "__ART_CONVERSION_PAGE_OPENED__" in the
		// app's files directory.
		return app.getFileStreamPath("__ART_" + name + "__");
	}

	/** Waits for the i-th request since the test began and checks its path. */
	private Uri sent(int i, String path) throws InterruptedException {
		// Waits up to 5 s. If the request never comes, the get below throws
		// IndexOutOfBoundsException.
		TestApp.idleUntil(() -> art().size() > i);
		String line = art().get(i);
		assertTrue(line, line.startsWith(path));
		return Uri.parse("http://host" + line);
	}

	/** Lets every task queued so far on AsyncTask's serial executor finish and post back. */
	private static void drain() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in queue order, so the latch opens only after
		// every task queued earlier has run. The idle below then runs what those tasks posted to
		// the main looper.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(6, TimeUnit.SECONDS));
		TestApp.idle();
	}
}
