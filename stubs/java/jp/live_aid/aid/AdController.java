/*
 * Preloading calls here only write a log line; each showDialog builds a new local dialog, which
 * isDialogShown then tracks, with a Quit button only for ON_EXIT that goes through the overridable
 * dialogQuitButtonWasClicked.
 */
package jp.live_aid.aid;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the AID ad SDK's controller: no network; its dialogs show a placeholder line.
 */
public class AdController {

	public enum CreativeStyle { PLAIN_TEXT }

	public enum DialogType { ON_DEMAND, ON_EXIT }

	private static final String TAG = "AID";
	private final String mediaCode;
	private final Activity activity;
	private CreativeStyle style; // null: the default (image) style
	private Dialog dialog;

	public AdController(String mediaCode, Activity activity) {
		this.mediaCode = mediaCode;
		this.activity = activity;
	}

	public void setCreativeStyle(CreativeStyle style) {
		this.style = style;
	}

	public void startPreloading() {
		Log.i(TAG, "would preload ads for media code " + mediaCode);
	}

	public void stopPreloading() {
		Log.i(TAG, "would stop preloading ads for media code " + mediaCode);
	}

	public boolean isDialogShown() {
		return dialog != null && dialog.isShowing();
	}

	public void showDialog(DialogType type) {
		final Dialog d = new Dialog(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(activity);
		text.setText("AID ad placeholder (media code " + mediaCode + ", style "
				+ (style == null ? "default" : style.name()) + ")");
		root.addView(text);
		if (type == DialogType.ON_EXIT) {
			final Button quit = new Button(activity);
			quit.setText("Quit");
			quit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogQuitButtonWasClicked(d, quit);
				}
			});
			root.addView(quit);
		}
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		root.addView(close);
		d.setContentView(root);
		dialog = d;
		Log.i(TAG, "show " + type + " dialog for media code " + mediaCode);
		d.show();
	}

	/** Called when the quit button of the ON_EXIT dialog is clicked; by default it closes the dialog. */
	protected void dialogQuitButtonWasClicked(Dialog dialog, View view) {
		dialog.dismiss();
	}
}
