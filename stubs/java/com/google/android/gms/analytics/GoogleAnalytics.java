package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Google Analytics v4's entry point: no network; trackers log their hits.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final Context context;
	private final Logger logger = new Logger();

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** Reads the tracking id from the string named "ga_trackingId" in the given XML resource. */
	public Tracker newTracker(int xmlResId) {
		// Only the ga_trackingId string is read from the resource; the library's tracker
		// configuration also honours entries such as ga_autoActivityTracking, which this stub
		// ignores.
		XmlResourceParser parser = context.getResources().getXml(xmlResId);
		try {
			for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
				if (e == XmlPullParser.START_TAG && "string".equals(parser.getName())
						&& "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
					return new Tracker(parser.nextText());
				}
			}
			return new Tracker(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			parser.close();
		}
	}
}
