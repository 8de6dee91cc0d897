package com.google.android.gms.analytics;

import android.util.Log;

/**
 * Stand-in for Google Analytics v4's logger: it only records the level in the log.
 */
public class Logger {

	public enum LogLevel { VERBOSE }

	Logger() {
	}

	public void setLogLevel(LogLevel level) {
		Log.i(Tracker.TAG, "log level " + level);
	}
}
