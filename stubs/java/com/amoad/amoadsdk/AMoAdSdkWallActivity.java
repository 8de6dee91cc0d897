package com.amoad.amoadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the AMoAd (AppliPromotion) wall: shows the intent's "appKey" and records today as
 * the day the wall was shown.
 */
public class AMoAdSdkWallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("AppliPromotion wall\nappKey: " + getIntent().getStringExtra("appKey"));
		setContentView(text);
		AMoAdSdk.prefs(this).edit().putString(AMoAdSdk.KEY_WALL_DATE, AMoAdSdk.today()).apply();
	}
}
