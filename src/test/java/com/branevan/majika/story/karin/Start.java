/*
 * Resolves the activity the manifest marks as the launcher and starts it with that intent. It then
 * lets background work post back for about two seconds, and prints the view tree followed by every
 * log line.
 */
package com.branevan.majika.story.karin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Starts the app as the launcher would (run with {@code mvn -q test -Dtest=Start}) and prints its
 * screen and log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		// setClassName pins the intent to the resolved activity, as the launcher's own intent
		// would be.
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// The class is loaded by name, so the run follows whatever the manifest declares.
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		// Runs 20 rounds of a main-looper idle and a 100 ms sleep, about 2 s in all.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		print(activity.getWindow().getDecorView(), "");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.type + " " + item.tag + ": " + item.msg);
		}
	}

	private static void print(View view, String indent) {
		// Ids are printed by resource entry name rather than by number.
		String id = view.getId() == View.NO_ID ? "" : " id=" + view.getResources().getResourceEntryName(view.getId());
		String tag = view.getTag() == null ? "" : " tag=" + view.getTag();
		String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getName() + id + tag + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each nesting level adds two spaces of indent.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
