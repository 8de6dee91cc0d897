package jp.basicinc.gamefeat.android.sdk.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Stand-in for the GameFeat offer-wall SDK's controller: no network; the wall is a plain dialog.
 */
public class GameFeatAppController {

	private static final String TAG = "GameFeat";
	private boolean activated;

	public void activateGF(Activity activity, boolean flag1, boolean flag2, boolean flag3) {
		activated = true;
		Log.i(TAG, "activated (" + flag1 + ", " + flag2 + ", " + flag3 + "); would report the launch of "
				+ activity.getPackageName());
	}

	/** Shows the wall; the caller may be on any thread, so the dialog is posted to the UI thread. */
	public void show(final Activity activity) {
		Log.i(TAG, "show wall (activated=" + activated + ")");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle("GameFeat")
						.setMessage("GameFeat offer wall placeholder")
						.setNegativeButton("Close", null)
						.show();
			}
		});
	}
}
