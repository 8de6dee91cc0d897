/*
 * Read-only view of one native ad for the app. The fields are package-private, so only code in
 * com.amoad can fill them, and the public getters hand back the text and URLs to show. A getter
 * returns null for any value never set.
 */
package com.amoad;

import android.content.Context;

/**
 * ネイティブ広告
 *
 */
public final class AMoAdNativeInfo {

	/**
	 * アイコンURL
	 */
	String mIconUrl;
	/**
	 * メイン画像URL
	 */
	String mImageUrl;
	/**
	 * リンク先URL
	 */
	String mLink;
	/**
	 * サービス名
	 */
	String mServiceName;
	/**
	 * ショートテキスト
	 */
	String mTitleShort;
	/**
	 * ロングテキスト
	 */
	String mTitleLong;
	/**
	 * インプレッションURL
	 */
	String mImpressionUrl;
	/**
	 * 有効期限（ミリ秒）
	 */
	long mExpireTimeMillis;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	AMoAdNativeInfo(Context context) {
	}

	/**
	 * アイコンURL取得
	 */
	public String getIconUrl() {
		return mIconUrl;
	}

	/**
	 * メイン画像URL取得
	 */
	public String getImageUrl() {
		return mImageUrl;
	}

	/**
	 * リンク先URL取得
	 */
	public String getLink() {
		return mLink;
	}

	/**
	 * サービス名取得
	 */
	public String getServiceName() {
		return mServiceName;
	}

	/**
	 * ショートテキスト取得
	 */
	public String getTitleShort() {
		return mTitleShort;
	}

	/**
	 * ロングテキスト取得
	 */
	public String getTitleLong() {
		return mTitleLong;
	}
}
