/*
 * Persists, per sid, the settings carried by an ad server answer, in one private SharedPreferences
 * file named amoad_native. Each key is a fixed prefix followed by the sid, so sid s1 stores fq_s1,
 * beginIndex_s1 and interval_s1, and different sids never share a value.
 */
package com.amoad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sidごとの設定（frequency、開始位置、表示間隔）の保存
 *
 */
final class AMoAdPreference {

	private static final String NAME = "amoad_native";
	private static final String KEY_FREQUENCY = "fq_";
	private static final String KEY_BEGIN_INDEX = "beginIndex_";
	private static final String KEY_INTERVAL = "interval_";

	private AMoAdPreference() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * frequency取得
	 *
	 * @param context コンテキスト
	 * @param sid sid
	 * @return frequency（未保存ならnull）
	 */
	static String getFrequency(Context context, String sid) {
		return prefs(context).getString(KEY_FREQUENCY + sid, null);
	}

	/**
	 * frequency保存
	 *
	 * @param context コンテキスト
	 * @param sid sid
	 * @param frequency frequency
	 */
	static void setFrequency(Context context, String sid, String frequency) {
		// apply writes to disk in the background but updates the in-memory values at once, so a
		// get right afterwards sees the new value; a null frequency removes the key.
		prefs(context).edit().putString(KEY_FREQUENCY + sid, frequency).apply();
	}

	/**
	 * 広告の開始位置取得
	 *
	 * @param context コンテキスト
	 * @param sid sid
	 * @param defValue 未保存のときの値
	 * @return 広告の開始位置
	 */
	static int getBeginIndex(Context context, String sid, int defValue) {
		// The default comes back when the key is absent; the tests pass -1 to tell a value that
		// was never saved apart from a stored one.
		return prefs(context).getInt(KEY_BEGIN_INDEX + sid, defValue);
	}

	/**
	 * 広告の開始位置保存
	 *
	 * @param context コンテキスト
	 * @param sid sid
	 * @param beginIndex 広告の開始位置
	 */
	static void setBeginIndex(Context context, String sid, int beginIndex) {
		prefs(context).edit().putInt(KEY_BEGIN_INDEX + sid, beginIndex).apply();
	}

	/**
	 * 広告の表示間隔取得
	 *
	 * @param context コンテキスト
	 * @param sid sid
	 * @param defValue 未保存のときの値
	 * @return 広告の表示間隔
	 */
	static int getInterval(Context context, String sid, int defValue) {
		return prefs(context).getInt(KEY_INTERVAL + sid, defValue);
	}

	/**
	 * 広告の表示間隔保存
	 *
	 * @param context コンテキスト
	 * @param sid sid
	 * @param interval 広告の表示間隔
	 */
	static void setInterval(Context context, String sid, int interval) {
		prefs(context).edit().putInt(KEY_INTERVAL + sid, interval).apply();
	}
}
