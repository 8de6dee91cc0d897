package com.appvador.ad;

/**
 * Stand-in for the AppVador SDK's ad listener.
 */
public interface AdListener {

	void adDidTap(AdResult result);

	void adLoadSucceeded(AdResult result);

	void detachedFromWindow(AdResult result);

	void failedToReceiveAd(AdResult result);
}
