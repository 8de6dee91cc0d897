/*
 * Downloads ad images off the main thread and caches each decoded bitmap by URL. download queues a
 * task on one worker thread, which checks the cache and on a miss fetches and decodes the image.
 * It caches a non-null result and posts it to the listener on the main looper. Because every task
 * runs on that single thread, requests run in order and the plain HashMap needs no lock; two
 * downloads of one URL fetch it once, and the second finds the first one's bitmap.
 */
package com.amoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 画像のダウンロードとキャッシュ
 *
 */
final class BitmapDownloadManager {

	/**
	 * Connect and read timeouts, in milliseconds, for each image fetch.
	 */
	private static final int TIMEOUT = 5 * 1000;
	private static BitmapDownloadManager sInstance;
	private final Handler mHandler;
	/**
	 * 単一のスレッドをもつExecutor（キャッシュもこのスレッドだけが触る）
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * URLごとの画像キャッシュ
	 */
	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	/**
	 * ダウンロードリスナー
	 *
	 */
	interface Listener {

		/**
		 * ダウンロード完了（メインスレッド）
		 *
		 * @param bitmap 画像
		 */
		void onDownload(Bitmap bitmap);
	}

	private BitmapDownloadManager(Context context) {
		// The handler is bound to the main looper, so callbacks land on the main thread whoever
		// calls download.
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * インスタンス取得
	 *
	 * @param context コンテキスト
	 * @return BitmapDownloadManager
	 */
	static synchronized BitmapDownloadManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new BitmapDownloadManager(context);
		}
		return sInstance;
	}

	/**
	 * 画像ダウンロード
	 *
	 * @param url 画像URL
	 * @param listener ダウンロードリスナー（nullなら事前キャッシュのみ）
	 */
	void download(final String url, final Listener listener) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// A cached url is answered without a request. A failed download is not cached and
				// the listener is not called.
				Bitmap bitmap = mCache.get(url);
				if (bitmap == null) {
					bitmap = fetch(url);
					if (bitmap != null) {
						mCache.put(url, bitmap);
					}
				}
				if (bitmap != null && listener != null) {
					final Bitmap result = bitmap;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onDownload(result);
						}
					});
				}
			}
		});
	}

	/**
	 * Any IOException gives null, including one thrown by getInputStream for an error status;
	 * BitmapFactory also returns null for data it cannot decode.
	 */
	private static Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
