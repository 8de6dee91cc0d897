/*
 * Supplies the device identity sent with ad requests. getIdfa and getIdType read one Info that
 * getIdInfo fetches on first use and then reuses. getUserAgent reads the http.agent property on
 * each call; failing that, it builds a value from the OS release and model, so release 9 and model
 * M1 give Dalvik (Linux; U; Android 9; M1).
 */
package com.amoad;

import android.content.Context;
import android.os.Build;

/**
 * 端末情報（広告ID、User-Agent）
 *
 */
final class AMoAdGlobal {

	private static AMoAdGlobal sInstance;
	private final Context mContext;
	/**
	 * 広告ID情報（最初の取得時に確定）
	 */
	private AdvertisingIdInfoUtils.Info mIdInfo;

	private AMoAdGlobal(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * インスタンス取得
	 *
	 * @param context コンテキスト
	 * @return AMoAdGlobal
	 */
	static synchronized AMoAdGlobal getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AMoAdGlobal(context);
		}
		return sInstance;
	}

	/**
	 * 広告ID情報取得（初回はGoogle Playサービスに問い合わせるので、メインスレッドでは呼ばないこと）
	 */
	private synchronized AdvertisingIdInfoUtils.Info getIdInfo() {
		// Whatever the first call yields, including the UUID fallback, stays cached for the life
		// of the process.
		if (mIdInfo == null) {
			mIdInfo = AdvertisingIdInfoUtils.getAdvertisingIdInfoOrUuidInfo(mContext);
		}
		return mIdInfo;
	}

	/**
	 * 広告ID取得
	 */
	String getIdfa() {
		return getIdInfo().getId();
	}

	/**
	 * 広告IDの種類取得（adid/uuid）
	 */
	String getIdType() {
		return getIdInfo().getIdType();
	}

	/**
	 * User-Agent取得
	 */
	String getUserAgent() {
		return System.getProperty("http.agent", "Dalvik (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")");
	}
}
