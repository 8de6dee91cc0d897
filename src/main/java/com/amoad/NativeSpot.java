/*
 * Keeps a per-sid queue of native ads that is fetched and refilled in the background and handed
 * out one at a time. The first prepareAd call fixes the sid's display format, creative type,
 * position settings and preload flags, then queues a fetch on a single-thread executor, so fetches
 * never overlap. requestAd drops expired ads and polls the queue: a hit is returned at once and a
 * refill is queued, while a miss queues a fetch that delivers its result on the main looper. The
 * queue is shared between threads and guarded by this object's monitor. prepareAd must come first,
 * or requestAd answers null.
 */
package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.amoad.api.ApiHelper;
import com.amoad.api.NativeAdRequest;
import com.amoad.api.NativeAdResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ネイティブ広告枠
 *
 */
final class NativeSpot {

	/**
	 * Bounds checked both for caller arguments and for the beginIndex and interval values a server
	 * response wants saved.
	 */
	static final int BEGIN_INDEX_MIN = 0;
	static final int BEGIN_INDEX_MAX = 1024;
	static final int INTERVAL_NONE = 0;
	static final int INTERVAL_MIN = 2;
	static final int INTERVAL_MAX = 1024;
	private static final String TAG = NativeSpot.class.getSimpleName();
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, so each fetched ad stays usable for one hour from the moment
	 * its response is converted.
	 */
	private static final int CACHE_TIMEOUT = 60 * 60 * 1000;
	private final Context mContext;
	private final Handler mHandler;
	/**
	 * sid
	 */
	private final String mSid;
	/**
	 * sidのfrequency
	 */
	private String mFrequency;
	/**
	 * 広告要求済みフラグ
	 */
	private boolean mPrepared;
	/**
	 * AMoAdNativeInfoのキャッシュ
	 */
	private Queue<AMoAdNativeInfo> mAds = new LinkedList<AMoAdNativeInfo>();
	/**
	 * 単一のスレッドをもつExecutor
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * 広告プールサイズ
	 */
	private int mPoolSize = 1;
	/**
	 * 広告の開始位置
	 */
	private int mBeginIndex;
	/**
	 * 広告の表示間隔
	 */
	private int mInterval;
	/**
	 * クリエイティブタイプID
	 */
	private int mCreativeTypeId;
	/**
	 * 広告の表示形式（listView/nativeApp）
	 */
	private String mDisplayFormat;
	/**
	 * アイコンを事前ダウンロードするか
	 */
	private boolean mIconPreloading;
	/**
	 * 画像を事前ダウンロードするか
	 */
	private boolean mImagePreloading;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param sid sid
	 */
	NativeSpot(Context context, String sid) {
		// Frequency is read from preferences with the caller's context; the application context is
		// then kept for later background use, and the Handler posts callbacks to the main thread.
		mSid = sid;
		mFrequency = AMoAdPreference.getFrequency(context, sid);
		mContext = context.getApplicationContext();
		mHandler = new Handler(context.getMainLooper());
	}

	/**
	 * 有効なBeginIndexか
	 *
	 * @param beginIndex BeginIndex
	 * @return 有効なBeginIndexならtrue
	 */
	private static boolean isValidBeginIndex(int beginIndex) {
		return beginIndex >= BEGIN_INDEX_MIN && beginIndex <= BEGIN_INDEX_MAX;
	}

	/**
	 * 有効なIntervalか
	 *
	 * @param interval Interval
	 * @return 有効なIntervalならtrue
	 */
	private static boolean isValidInterval(int interval) {
		// && binds tighter than ||, so this accepts 0 or 2..1024: 1 and 1025 are rejected, 0 and 2
		// pass.
		return interval >= INTERVAL_MIN && interval <= INTERVAL_MAX || interval == INTERVAL_NONE;
	}

	/**
	 * 複数の広告形式の混在を許可しない
	 *
	 * @param oldCreativeTypeId CreativeTypeId
	 * @param newCreativeTypeId CreativeTypeId
	 * @return 有効なCreativeTypeIdならtrue
	 */
	private static boolean isValidCreativeTypeId(int oldCreativeTypeId, int newCreativeTypeId) {
		// 0 is the unset field value, so any type is accepted until prepareAd has stored one.
		return oldCreativeTypeId == 0 || oldCreativeTypeId == newCreativeTypeId;
	}

	/**
	 * 複数の広告形式の混在を許可しない
	 *
	 * @param oldDisplayFormat DisplayFormat
	 * @param newDisplayFormat DisplayFormat
	 * @return 有効なDisplayFormatならtrue
	 */
	private static boolean isValidDisplayFormat(String oldDisplayFormat, String newDisplayFormat) {
		return oldDisplayFormat == null || oldDisplayFormat.equals(newDisplayFormat);
	}

	/**
	 * ネイティブ広告要求
	 *
	 */
	void prepareAd() {
		// The overloads differ only in display format, creative type id and preload flags, so
		// mixing overloads on one sid, e.g. prepareAd() then prepareAd(true), throws in the check
		// below.
		prepareAd("nativeApp", 12, 0, 0, false, false);
	}

	/**
	 * ネイティブ広告要求
	 *
	 * @param preloadIcon アイコンを事前キャッシュするか
	 */
	void prepareAd(boolean preloadIcon) {
		prepareAd("nativeApp", 10, 0, 0, preloadIcon, false);
	}

	/**
	 * ネイティブ広告要求
	 *
	 * @param preloadIcon アイコンを事前キャッシュするか
	 * @param preloadImage 画像を事前キャッシュするか
	 */
	void prepareAd(boolean preloadIcon, boolean preloadImage) {
		prepareAd("nativeApp", 11, 0, 0, preloadIcon, preloadImage);
	}

	/**
	 * ネイティブ広告要求
	 *
	 * @param beginIndex beginIndex
	 * @param interval interval
	 * @throws java.lang.IllegalArgumentException
	 */
	void prepareAd(int beginIndex, int interval) throws IllegalArgumentException {
		prepareAd("listView", 12, beginIndex, interval, false, false);
	}

	/**
	 * ネイティブ広告要求
	 *
	 * @param beginIndex beginIndex
	 * @param interval interval
	 * @param preloadIcon アイコンを事前キャッシュするか
	 * @throws java.lang.IllegalArgumentException
	 */
	void prepareAd(int beginIndex, int interval, boolean preloadIcon) throws IllegalArgumentException {
		prepareAd("listView", 10, beginIndex, interval, preloadIcon, false);
	}

	/**
	 * ネイティブ広告要求
	 *
	 * @param beginIndex beginIndex
	 * @param interval interval
	 * @param preloadIcon アイコンを事前キャッシュするか
	 * @param preloadImage 画像を事前キャッシュするか
	 * @throws java.lang.IllegalArgumentException
	 */
	void prepareAd(int beginIndex, int interval, boolean preloadIcon, boolean preloadImage) throws IllegalArgumentException {
		prepareAd("listView", 11, beginIndex, interval, preloadIcon, preloadImage);
	}

	/**
	 * ネイティブ広告要求
	 *
	 * @param displayFormat displayFormat
	 * @param creativeTypeId creativeTypeId
	 * @param beginIndex beginIndex
	 * @param interval interval
	 * @param preloadIcon アイコンを事前キャッシュするか
	 * @param preloadImage 画像を事前キャッシュするか
	 * @throws java.lang.IllegalArgumentException
	 */
	private void prepareAd(String displayFormat, int creativeTypeId, int beginIndex, int interval, boolean preloadIcon, boolean preloadImage) throws IllegalArgumentException {
		// Checks run on every call, even after the first, so a later call with a different format
		// throws, while a matching one does nothing.
		if (!isValidDisplayFormat(mDisplayFormat, displayFormat) || !isValidCreativeTypeId(mCreativeTypeId, creativeTypeId)) {
			throw new IllegalArgumentException(MessageFormat.format("同一sidに対して複数の広告形式を要求しています。（sid={0}）", mSid));
		}
		if (!isValidBeginIndex(beginIndex)) {
			throw new IllegalArgumentException(MessageFormat.format("広告の開始位置は0~1024の値を入れてください。(beginIndex={0})", beginIndex));
		}
		if (!isValidInterval(interval)) {
			throw new IllegalArgumentException(MessageFormat.format("広告の表示間隔は0または、2~1024の値を入れてください。(interval={0})", interval));
		}
		if (!mPrepared) {
			mPrepared = true;
			// The argument is passed to AMoAdPreference along with the sid; updateResponse writes
			// these same preferences from server responses.
			mBeginIndex = AMoAdPreference.getBeginIndex(mContext, mSid, beginIndex);
			mInterval = AMoAdPreference.getInterval(mContext, mSid, interval);
			mDisplayFormat = displayFormat;
			mCreativeTypeId = creativeTypeId;
			mIconPreloading = preloadIcon;
			mImagePreloading = preloadImage;
			// Null listener: this only fills the pool, nothing is delivered.
			executePrepare(null);
		}
	}

	/**
	 * ネイティブ広告受信
	 *
	 * @param listener 広告ハンドラ
	 */
	void requestAd(AMoAdNativeResponseListener listener) {
		if (!mPrepared) {
			AMoAdLogger.getInstance().w(TAG, "先にAMoAdNativeManager#prepareAd()を呼んでください。");
			if (listener != null) {
				// The null answer is given synchronously on the caller's thread.
				listener.onAdResponse(null);
			}
		} else {
			AMoAdNativeInfo ad;
			synchronized (this) {
				// Rebuilds the queue without expired ads before polling, under the same lock the
				// executor thread uses.
				mAds = removeExpireAds(System.currentTimeMillis(), mAds);
				ad = mAds.poll();
			}
			if (ad != null) {
				if (listener != null) {
					// A pooled hit reaches the listener synchronously on the calling thread, then
					// a refill is queued because the pool has shrunk.
					listener.onAdResponse(ad);
				}
				executePrepare(null);
			} else {
				// On a miss the listener is answered later on the main looper, with null if the
				// fetch produced nothing.
				executePrepare(listener);
			}
		}
	}

	/**
	 * BeginIndex取得
	 */
	int getBeginIndex() {
		return mBeginIndex;
	}

	/**
	 * Interval取得
	 */
	int getInteval() {
		return mInterval;
	}

	/**
	 * プールの広告が足りないか
	 *
	 * @return プールサイズに満たなければtrue
	 */
	private synchronized boolean needAds() {
		// Pool size starts at 1 and is then set by each accepted response; at 0 no further fetches
		// happen.
		return mAds.size() < mPoolSize;
	}

	/**
	 * ネイティブ広告登録
	 *
	 * @param ads ネイティブ広告
	 */
	private synchronized void pushAds(List<AMoAdNativeInfo> ads) {
		mAds.addAll(ads);
		preloadImages(ads);
	}

	/**
	 * アプリ広告取得
	 *
	 * @param ad ネイティブ広告
	 * @param listener ネイティブ広告リスナー
	 */
	private void invokeOnAdResponse(final AMoAdNativeInfo ad, final AMoAdNativeResponseListener listener) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				listener.onAdResponse(ad);
			}
		});
	}

	/**
	 * ネイティブ広告の要求
	 *
	 * @param listener ネイティブ広告ハンドラ
	 */
	private void executePrepare(final AMoAdNativeResponseListener listener) {
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Runs on the executor thread; the network call is skipped while the pool is full.
				if (needAds()) {
					NativeAdResponse res = requestAd();
					if (res != null && checkResponse(res)) {
						updateResponse(res);
						List<AMoAdNativeInfo> ads = toList(mContext, res);
						pushAds(ads);
					}
				}
				if (listener != null) {
					AMoAdNativeInfo ad;
					synchronized (NativeSpot.this) {
						// Because the executor has one thread, this poll sees any ads pushed by
						// this task or by earlier queued tasks.
						ad = mAds.poll();
					}
					invokeOnAdResponse(ad, listener);
				}
			}
		});
	}

	/**
	 * An ad is kept only while its expiry is strictly later than now, so an ad fetched at T is
	 * dropped at exactly T + 3,600,000.
	 */
	private static Queue<AMoAdNativeInfo> removeExpireAds(long nowMillis, Queue<AMoAdNativeInfo> ads) {
		Queue<AMoAdNativeInfo> result = new LinkedList<AMoAdNativeInfo>();
		for (AMoAdNativeInfo ad : ads) {
			if (ad.mExpireTimeMillis > nowMillis) {
				result.add(ad);
			}
		}
		return result;
	}

	private void preloadImages(List<AMoAdNativeInfo> ads) {
		// Flags are copied once; downloads use a null callback, so results are not reported back
		// here.
		boolean icon = mIconPreloading;
		boolean image = mImagePreloading;
		if (icon || image) {
			BitmapDownloadManager downloader = BitmapDownloadManager.getInstance(mContext);
			for (AMoAdNativeInfo ad : ads) {
				if (icon) {
					downloader.download(ad.getIconUrl(), null);
				}
				if (image) {
					downloader.download(ad.getImageUrl(), null);
				}
			}
		}
	}

	/**
	 * ネイティブ広告要求
	 *
	 * @return NativeAdResponse
	 */
	private NativeAdResponse requestAd() {
		Context context = mContext;
		AMoAdGlobal global = AMoAdGlobal.getInstance(context);
		// Blocking network call, made only from the executor thread.
		boolean optout = AdvertisingIdInfoUtils.getAdvertisingIdInfoOrUuidInfo(context).isOptout();
		NativeAdRequest adRequest = new NativeAdRequest(context, mSid, global.getIdfa(), global.getIdType(), optout, mFrequency);
		ApiHelper.IResponse res = ApiHelper.sendRequest(adRequest, global.getUserAgent());
		// Anything other than a NativeAdResponse, including null, becomes a logged failure
		// returned as null.
		if (!(res instanceof NativeAdResponse)) {
			try {
				AMoAdLogger.getInstance().w(TAG, MessageFormat.format("広告取得に失敗しました。(url={0})", adRequest.getHttpRequest().getURI()));
			} catch (Exception ignored) {
			}
			res = null;
		}

		return (NativeAdResponse) res;
	}

	/**
	 * 広告受信-検証
	 *
	 * @param res 広告レスポンス
	 * @return 広告要求に成功すればtrue
	 */
	private boolean checkResponse(NativeAdResponse res) {
		boolean result = true;
		// Rejects a response whose format differs from the one prepareAd fixed, so its ads are
		// never queued.
		if (!isValidDisplayFormat(mDisplayFormat, res.mDisplayFormat) || !isValidCreativeTypeId(mCreativeTypeId, res.mCreativeTypeId)) {
			AMoAdLogger.getInstance().e(TAG, MessageFormat.format("指定のsidの広告形式とサーバーから取得した広告形式が一致しません。（sid={0}）", mSid));
			result = false;
		}
		return result;
	}

	/**
	 * 広告受信-発動
	 *
	 * @param res NativeAdResponse
	 */
	private void updateResponse(NativeAdResponse res) {
		// Only preferences are updated for position values; mBeginIndex and mInterval keep their
		// current values in this instance.
		mPoolSize = res.mNumOfAd;
		if (!TextUtils.isEmpty(res.mFq)) {
			mFrequency = res.mFq;
			AMoAdPreference.setFrequency(mContext, mSid, mFrequency);
		}
		// Both values must be valid or neither is saved.
		if (isValidBeginIndex(res.mBeginIndex) &&
				isValidInterval(res.mInterval)) {
			AMoAdPreference.setBeginIndex(mContext, mSid, res.mBeginIndex);
			AMoAdPreference.setInterval(mContext, mSid, res.mInterval);
		}
	}

	private static List<AMoAdNativeInfo> toList(Context context, NativeAdResponse response) {
		// All ads from one response share one expiry time.
		long expire = System.currentTimeMillis() + CACHE_TIMEOUT;
		List<AMoAdNativeInfo> result = new ArrayList<AMoAdNativeInfo>();
		for (NativeAdResponse.Native ad : response.mList) {
			AMoAdNativeInfo info = new AMoAdNativeInfo(context);
			info.mIconUrl = ad.mIconUrl;
			info.mImageUrl = ad.mImageUrl;
			info.mLink = ad.mLink;
			info.mServiceName = ad.mServiceName;
			info.mTitleShort = ad.mTitleShort;
			info.mTitleLong = ad.mTitleLong;
			info.mImpressionUrl = ad.mImpUrl;
			info.mExpireTimeMillis = expire;
			result.add(info);
		}
		return result;
	}

}
