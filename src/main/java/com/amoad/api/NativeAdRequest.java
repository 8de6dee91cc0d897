/*
 * Holds everything one native ad request sends and builds its GET. getHttpRequest reads the base
 * URL from the AMOAD_API_URL meta-data on every call. It then appends sid, idfa, idtype and optout
 * in that order, and fq only when the frequency is non-empty. So sid s1, idfa x, idtype adid,
 * optout false and frequency 1 give base?sid=s1&idfa=x&idtype=adid&optout=false&fq=1.
 */
package com.amoad.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import org.apache.http.client.methods.HttpGet;

/**
 * ネイティブ広告リクエスト
 *
 */
public class NativeAdRequest {

	/**
	 * APIのURLを指定するmeta-data名
	 */
	private static final String META_API_URL = "AMOAD_API_URL";
	private final Context mContext;
	private final String mSid;
	private final String mIdfa;
	private final String mIdType;
	private final boolean mOptout;
	private final String mFrequency;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param sid sid
	 * @param idfa 広告ID
	 * @param idType 広告IDの種類
	 * @param optout 広告トラッキングを制限しているか
	 * @param frequency frequency（空なら送らない）
	 */
	public NativeAdRequest(Context context, String sid, String idfa, String idType, boolean optout, String frequency) {
		mContext = context;
		mSid = sid;
		mIdfa = idfa;
		mIdType = idType;
		mOptout = optout;
		mFrequency = frequency;
	}

	/**
	 * HTTPリクエスト取得
	 *
	 * @return AMOAD_API_URL?sid=&idfa=&idtype=&optout=&fq= のGET
	 * @throws PackageManager.NameNotFoundException
	 */
	public HttpGet getHttpRequest() throws PackageManager.NameNotFoundException {
		String url = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(META_API_URL);
		// Uri.Builder URL-encodes each value.
		Uri.Builder builder = Uri.parse(url).buildUpon()
				.appendQueryParameter("sid", mSid)
				.appendQueryParameter("idfa", mIdfa)
				.appendQueryParameter("idtype", mIdType)
				.appendQueryParameter("optout", String.valueOf(mOptout));
		// TextUtils.isEmpty treats null and empty alike, so an sid with no saved frequency sends
		// no fq at all.
		if (!TextUtils.isEmpty(mFrequency)) {
			builder.appendQueryParameter("fq", mFrequency);
		}
		return new HttpGet(builder.build().toString());
	}
}
