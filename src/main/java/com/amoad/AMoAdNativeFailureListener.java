package com.amoad;

import android.view.View;

/**
 * ネイティブ広告失敗リスナー
 *
 */
public interface AMoAdNativeFailureListener {

	/**
	 * 広告が取得できなかった
	 *
	 * @param sid sid
	 * @param tag タグ
	 * @param view 広告ビュー
	 */
	void onFailure(String sid, String tag, View view);
}
