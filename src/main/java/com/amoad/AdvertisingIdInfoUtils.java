/*
 * Chooses the identifier sent with ad requests. getAdvertisingIdInfoOrUuidInfo first asks Play
 * services for the advertising id and its limit-tracking flag. On any exception it falls back to a
 * random UUID, which getUuid creates once and stores in the amoad_uuid preferences, so later
 * fallbacks on this install return the same value. Info carries the id, its type (adid or uuid)
 * and the opt-out flag, all fixed at construction.
 */
package com.amoad;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * 広告ID（取得できなければ端末ごとのUUID）の取得
 *
 */
final class AdvertisingIdInfoUtils {

	static final String ID_TYPE_ADID = "adid";
	static final String ID_TYPE_UUID = "uuid";
	private static final String PREFS = "amoad_uuid";
	private static final String KEY_UUID = "uuid";

	private AdvertisingIdInfoUtils() {
	}

	/**
	 * 広告ID情報
	 *
	 */
	static final class Info {

		private final String mId;
		private final String mIdType;
		private final boolean mOptout;

		Info(String id, String idType, boolean optout) {
			mId = id;
			mIdType = idType;
			mOptout = optout;
		}

		/**
		 * ID取得
		 */
		String getId() {
			return mId;
		}

		/**
		 * IDの種類取得（adid/uuid）
		 */
		String getIdType() {
			return mIdType;
		}

		/**
		 * 広告トラッキングを制限しているか
		 */
		boolean isOptout() {
			return mOptout;
		}
	}

	/**
	 * 広告ID情報取得（Google Playサービスに問い合わせるので、メインスレッドでは呼ばないこと）
	 *
	 * @param context コンテキスト
	 * @return 広告ID情報、取得できなければこのインストールのUUID
	 */
	static Info getAdvertisingIdInfoOrUuidInfo(Context context) {
		try {
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
			return new Info(info.getId(), ID_TYPE_ADID, info.isLimitAdTrackingEnabled());
		} catch (Exception e) {
			// No Play services, or called on the main thread: the id kept for this install.
			return new Info(getUuid(context), ID_TYPE_UUID, false);
		}
	}

	/**
	 * Static and synchronized so that two threads falling back at the same time cannot each create
	 * and store a different UUID.
	 */
	private static synchronized String getUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = prefs.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UUID, uuid).apply();
		}
		return uuid;
	}
}
