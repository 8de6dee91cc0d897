package com.amoad;

/**
 * ネイティブ広告受信リスナー
 *
 */
public interface AMoAdNativeResponseListener {

	/**
	 * ネイティブ広告受信
	 *
	 * @param info ネイティブ広告（取得できなければnull）
	 */
	void onAdResponse(AMoAdNativeInfo info);
}
