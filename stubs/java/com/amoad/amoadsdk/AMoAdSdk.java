package com.amoad.amoadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the AMoAd (AppliPromotion) SDK's entry points: no network; it logs what it would
 * send. The wall's last shown day (yyyyMMdd) is kept in SharedPreferences PREFS under KEY_WALL_DATE.
 */
public class AMoAdSdk {

	private static final String TAG = "AMoAdSdk";
	static final String PREFS = "amoadsdk_standin";
	static final String KEY_WALL_DATE = "wall_shown_date";

	public static void initAdsInfo(Context context) {
		Log.i(TAG, "would init ads info for " + context.getPackageName());
	}

	public static void sendUUID(Context context) {
		Log.i(TAG, "would send the install UUID of " + context.getPackageName());
	}

	/** True unless the wall was shown today. */
	public static boolean isFirstOnToday(Context context) {
		return !today().equals(prefs(context).getString(KEY_WALL_DATE, null));
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
