/*
 * Turns an sid and a layout into a live ad view. One instance per process, holding only the
 * application context, keeps a NativeSpot per sid that getSpot creates on first use, and both
 * prepareAd and createView go through that same spot. createView inflates the layout, registers a
 * response listener with the spot and returns at once. When the answer comes, a null info goes to
 * the failure listener; any other info is bound: the text views are filled, the image is fetched
 * through BitmapDownloadManager and a click opens the link.
 */
package com.amoad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevan.majika.story.karin.R;

import java.util.HashMap;
import java.util.Map;

/**
 * ネイティブ広告ビューの管理
 *
 */
public final class AMoAdNativeViewManager {

	private static AMoAdNativeViewManager sInstance;
	/**
	 * アプリケーションコンテキスト（Activityは保持しない）
	 */
	private final Context mContext;
	/**
	 * sidごとのネイティブ広告枠
	 */
	private final Map<String, NativeSpot> mSpots = new HashMap<String, NativeSpot>();

	private AMoAdNativeViewManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * インスタンス取得
	 *
	 * @param context コンテキスト
	 * @return AMoAdNativeViewManager
	 */
	public static synchronized AMoAdNativeViewManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AMoAdNativeViewManager(context);
		}
		return sInstance;
	}

	/**
	 * Synchronized so that two threads asking for a new sid get the same NativeSpot rather than
	 * two.
	 */
	private synchronized NativeSpot getSpot(String sid) {
		NativeSpot spot = mSpots.get(sid);
		if (spot == null) {
			spot = new NativeSpot(mContext, sid);
			mSpots.put(sid, spot);
		}
		return spot;
	}

	/**
	 * ネイティブ広告要求
	 *
	 * @param sid sid
	 * @param preloadIcon アイコンを事前キャッシュするか
	 * @param preloadImage 画像を事前キャッシュするか
	 */
	public void prepareAd(String sid, boolean preloadIcon, boolean preloadImage) {
		getSpot(sid).prepareAd(preloadIcon, preloadImage);
	}

	/**
	 * 広告ビュー生成
	 *
	 * @param sid sid
	 * @param tag タグ
	 * @param layoutId レイアウトID
	 * @param failureListener 広告が取得できなかったときのリスナー
	 * @return 広告ビュー（広告は受信後に表示）
	 */
	public View createView(final String sid, final String tag, int layoutId, final AMoAdNativeFailureListener failureListener) {
		// The view is returned at once and filled in when the ad arrives on the main thread.
		final View view = LayoutInflater.from(mContext).inflate(layoutId, null);
		getSpot(sid).requestAd(new AMoAdNativeResponseListener() {

			@Override
			public void onAdResponse(AMoAdNativeInfo info) {
				if (info == null) {
					failureListener.onFailure(sid, tag, view);
				} else {
					bind(view, info);
				}
			}
		});
		return view;
	}

	/**
	 * 広告をビューに表示
	 *
	 * @param view 広告ビュー
	 * @param info ネイティブ広告
	 */
	private void bind(View view, final AMoAdNativeInfo info) {
		// Only the views the layout has are filled.
		setText(view, R.id.amoad_title_short, info.getTitleShort());
		setText(view, R.id.amoad_title_long, info.getTitleLong());
		setText(view, R.id.amoad_service_name, info.getServiceName());
		// The image is fetched only when the layout has an amoad_image view; it is set later on
		// the main thread, and a failed download leaves the view as inflated.
		final ImageView image = (ImageView) view.findViewById(R.id.amoad_image);
		if (image != null) {
			BitmapDownloadManager.getInstance(mContext).download(info.getImageUrl(), new BitmapDownloadManager.Listener() {

				@Override
				public void onDownload(Bitmap bitmap) {
					image.setImageBitmap(bitmap);
				}
			});
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened from the application context, so the browser needs a new task.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getLink()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
	}

	private static void setText(View view, int id, String text) {
		TextView textView = (TextView) view.findViewById(id);
		if (textView != null) {
			textView.setText(text);
		}
	}
}
