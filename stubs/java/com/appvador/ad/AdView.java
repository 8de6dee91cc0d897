package com.appvador.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the AppVador SDK's video ad view. With no ad network, adStart reports
 * failedToReceiveAd on the main thread, unless stop() ran first.
 */
public class AdView extends View {

	private static final String TAG = "AppVador";
	private final String adId;
	private AdListener listener;
	private boolean stopped;

	public AdView(Context context, String adId, boolean option1, boolean option2) {
		super(context);
		this.adId = adId;
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void adStart() {
		Log.i(TAG, "would request an ad for id " + adId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!stopped && listener != null) {
					listener.failedToReceiveAd(new AdResult(AdResult.NO_AD, "no ad for id " + adId));
				}
			}
		});
	}

	public void stop() {
		stopped = true;
		Log.i(TAG, "stop ad for id " + adId);
	}
}
