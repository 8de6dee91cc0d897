package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics v4 tracker: no network; each hit is logged under tag "GAv4" as
 * "hit tid=ID cd=SCREEN" followed by the hit's parameters, e.g. " t=screenview".
 */
public class Tracker {

	static final String TAG = "GAv4";
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		Log.i(TAG, "tid=" + trackingId + " would collect the advertising id: " + enabled);
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		StringBuilder line = new StringBuilder("hit tid=" + trackingId + " cd=" + screenName);
		for (Map.Entry<String, String> p : params.entrySet()) {
			line.append(' ').append(p.getKey().replaceFirst("^&", "")).append('=').append(p.getValue());
		}
		Log.i(TAG, line.toString());
	}
}
