/*
 * Plain carrier of one parsed ad API answer. ApiHelper.parse sets the public fields directly, and
 * every field except fq and the per-ad strings comes from a required key. mList starts empty, so
 * it is never null.
 */
package com.amoad.api;

import java.util.ArrayList;
import java.util.List;

/**
 * ネイティブ広告レスポンス
 *
 */
public class NativeAdResponse implements ApiHelper.IResponse {

	/**
	 * 広告の表示形式（listView/nativeApp）
	 */
	public String mDisplayFormat;
	/**
	 * クリエイティブタイプID
	 */
	public int mCreativeTypeId;
	/**
	 * 広告数
	 */
	public int mNumOfAd;
	/**
	 * frequency
	 */
	public String mFq;
	/**
	 * 広告の開始位置
	 */
	public int mBeginIndex;
	/**
	 * 広告の表示間隔
	 */
	public int mInterval;
	/**
	 * 広告
	 */
	public List<Native> mList = new ArrayList<Native>();

	/**
	 * ネイティブ広告1件
	 *
	 */
	public static class Native {

		public String mIconUrl;
		public String mImageUrl;
		public String mLink;
		public String mServiceName;
		public String mTitleShort;
		public String mTitleLong;
		public String mImpUrl;
	}
}
