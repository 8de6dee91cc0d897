/*
 * Tests the WebViews MajikaStory places over the game, on a 1080 × 1920 px screen. It checks their
 * scaled size and margins, the link routing of their client, and removal of a view from the
 * column. It also covers the tablet check, opening URLs in the browser, and saving a still image
 * into Pictures for the media scanner. browserUrlFor calls a view's client directly and reads
 * which URL, if any, went to the browser.
 */
package com.branevan.majika.story.karin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebViewsTest {

	private static MajikaStory launchOn1080pxScreen() {
		// 360 by 640 dp at xxhdpi, 3 px per dp, gives a 1080 × 1920 px screen.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		return TestApp.launch();
	}

	private static LinearLayout.LayoutParams params(WebView view) {
		return (LinearLayout.LayoutParams) view.getLayoutParams();
	}

	/** Asks the view's client for the link and answers the URL sent to the browser, or null. */
	private static String browserUrlFor(MajikaStory activity, WebView view, String url) {
		WebViewClient client = shadowOf(view).getWebViewClient();
		boolean overridden = client.shouldOverrideUrlLoading(view, url);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// This ties the two results together: the client returns true exactly when it started an
		// activity, so a null answer means the WebView keeps the link.
		assertEquals(overridden, started != null);
		return started == null ? null : started.getDataString();
	}

	@Test
	public void leftWebViewIsScaledLoadedAndSendsNativeLinksToBrowser() {
		MajikaStory activity = launchOn1080pxScreen();
		MajikaStory.ServiceRequestLocalLeft("file:///android_asset/a.html", 10, 20, 100, 50, 1);
		TestApp.idle();
		WebView view = MajikaStory.mWebViews.get(1);
		// All four expected values equal the argument times 3.375 with the fraction dropped: 100
		// gives 337.5, so 337; 50 gives 168.75, so 168; 10 gives 33.75, so 33; and 20 gives 67.5,
		// so 67.
		assertEquals(337, params(view).width);
		assertEquals(168, params(view).height);
		assertEquals(33, params(view).leftMargin);
		assertEquals(67, params(view).topMargin);
		assertEquals("file:///android_asset/a.html", shadowOf(view).getLastLoadedUrl());

		assertEquals("http://x", browserUrlFor(activity, view, "native://x"));
		assertEquals("https://x", browserUrlFor(activity, view, "natives://x"));
		assertEquals("http://www.i-mobile.co.jp/ad", browserUrlFor(activity, view, "http://www.i-mobile.co.jp/ad"));
		assertNull(browserUrlFor(activity, view, "http://example.com/page"));

		// A load error replaces the page with about:blank.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "http://example.com/page");
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void centreWebViewIsAnchoredAtMidScreenWithInset() {
		MajikaStory activity = launchOn1080pxScreen();
		MajikaStory.ServiceRequestLocalCenter("file:///android_asset/b.html", 10, 20, 100, 50, 2);
		TestApp.idle();
		WebView view = MajikaStory.mWebViews.get(2);
		// 960 is half the 1920 px height, and the 67 inset equals 20 × 3.375 with the fraction
		// dropped.
		assertEquals(1920 / 2 + 67, params(view).topMargin);
		assertEquals(67, params(view).leftMargin);
		assertEquals("http://shop", browserUrlFor(activity, view, "native://shop"));
		assertNull(browserUrlFor(activity, view, "https://example.com/"));
	}

	@Test
	public void removedWebViewNoLongerExistsAndLastOneIsNotPulledUp() {
		launchOn1080pxScreen();
		// A WebView gets no size under Robolectric, so a sized plain view stands first in the column.
		View first = new View(RuntimeEnvironment.getApplication());
		MajikaStory.mWebViewRoot.addView(first, new LinearLayout.LayoutParams(10, 100));
		// layout gives the view a height of 100 px, which the bottom margin checked below mirrors.
		first.layout(0, 0, 10, 100);
		MajikaStory.ServiceRequestLocalLeft("file:///android_asset/a.html", 0, 0, 100, 50, 1);
		TestApp.idle();
		assertEquals(1, MajikaStory.ServiceExist(1));
		assertEquals(0, MajikaStory.ServiceExist(2));
		// The bottom margin is minus the first view's 100 px height, so the next child in the
		// vertical column starts at the first view's top instead of below it.
		assertEquals(-100, ((LinearLayout.LayoutParams) first.getLayoutParams()).bottomMargin);

		WebView view = MajikaStory.mWebViews.get(1);
		MajikaStory.ServiceRemove(1);
		TestApp.idle();
		assertEquals(0, MajikaStory.ServiceExist(1));
		assertNull(view.getParent());
		// Once the WebView is gone, the margin returns to 0, so nothing is pulled up over the
		// first view.
		assertEquals(0, ((LinearLayout.LayoutParams) first.getLayoutParams()).bottomMargin);
	}

	@Test
	public void tabletFromSmallestWidth600dp() {
		TestApp.launch();
		// Qualifiers change after launch, and isTablet is read after each change: a smallest width
		// of 320 dp is not a tablet, 600 dp is.
		RuntimeEnvironment.setQualifiers("sw320dp");
		assertFalse(MajikaStory.isTablet());
		RuntimeEnvironment.setQualifiers("sw600dp");
		assertTrue(MajikaStory.isTablet());
	}

	@Test
	public void urlsOpenInBrowser() {
		MajikaStory activity = TestApp.launch();
		MajikaStory.goURL("http://example.com/a", 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://example.com/a", started.getDataString());
		MajikaStory.launchUrl("http://example.com/b");
		assertEquals("http://example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void stillImageIsSavedAndScanned() throws Exception {
		TestApp.launch();
		String pictures = FileUtil.getExternalStorageDirectory();
		// The storage directory is the public Pictures directory.
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), pictures);
		String dir = pictures + "/game/shots";
		FileUtil.mkdirs(dir);
		assertTrue(new File(dir).isDirectory());

		String path = dir + "/still.png";
		byte[] data = {1, 2, 3, 4};
		MajikaStory.saveStill(data, path);
		// The file is read only after the looper runs, in case the write is posted.
		TestApp.idle();
		assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
		FileUtil.updateGallery(path);
		// updateGallery hands the path to the media scanner, whose scanned paths Robolectric
		// records.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
	}
}
