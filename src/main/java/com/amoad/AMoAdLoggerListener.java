package com.amoad;

/**
 * ログリスナー
 *
 */
public interface AMoAdLoggerListener {

	/**
	 * ログ出力
	 *
	 * @param level ログレベル（android.util.Log.WARN/ERROR）
	 * @param tag タグ
	 * @param msg メッセージ
	 * @param tr 例外（なければnull）
	 */
	void onLog(int level, String tag, String msg, Throwable tr);
}
