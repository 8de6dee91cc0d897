/*
 * Opens the app's main activity as a launcher start in a new task, then finishes itself, so this
 * screen is never shown.
 */
package com.branevan.majika.story.karin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ConversionActivity extends Activity {
    private static final String TAG = "conversion";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");

		Intent intent = new Intent(this, MajikaStory.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		// RESET_TASK_IF_NEEDED together with NEW_TASK makes the launch behave like one from the
		// home screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();

	}

	@Override
		protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		}
}
