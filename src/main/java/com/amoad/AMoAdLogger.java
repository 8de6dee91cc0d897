/*
 * Process-wide logger for the ad code. w and e pass through log, which acts only after
 * setEnabled(true): it writes to logcat, then calls each registered listener with the same level,
 * tag and message and a null throwable. Logging starts off, since the flag defaults to false.
 */
package com.amoad;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ロガー
 *
 */
public final class AMoAdLogger {

	private static final AMoAdLogger INSTANCE = new AMoAdLogger();
	/**
	 * ログ出力するか
	 */
	private volatile boolean mEnabled;
	/**
	 * ログリスナー（広告取得スレッドからも呼ばれる）
	 */
	private final List<AMoAdLoggerListener> mListeners = new CopyOnWriteArrayList<AMoAdLoggerListener>();

	private AMoAdLogger() {
	}

	/**
	 * インスタンス取得
	 *
	 * @return AMoAdLogger
	 */
	public static AMoAdLogger getInstance() {
		return INSTANCE;
	}

	/**
	 * ログ出力の有効/無効
	 *
	 * @param enabled 有効ならtrue
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 * ログリスナー追加
	 *
	 * @param listener ログリスナー
	 */
	public void addAMoAdLoggerListener(AMoAdLoggerListener listener) {
		mListeners.add(listener);
	}

	/**
	 * 警告ログ
	 *
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	/**
	 * エラーログ
	 *
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	private void log(int level, String tag, String msg) {
		// Disabled, nothing is written and no listener hears of it.
		if (mEnabled) {
			Log.println(level, tag, msg);
			// The copy-on-write list lets listeners be added from another thread while this loop
			// runs, and a listener added twice is called twice.
			for (AMoAdLoggerListener listener : mListeners) {
				listener.onLog(level, tag, msg, null);
			}
		}
	}
}
