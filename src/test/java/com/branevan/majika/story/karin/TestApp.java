/*
 * Helpers shared by the tests. launch builds MajikaStory through setup and runs the main looper
 * once. idle and idleUntil run queued main-thread work. nativeCalls reads the game calls logged
 * under the cocos2dcpp tag.
 */
package com.branevan.majika.story.karin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the launcher does and reads what the game's native stand-in logged. */
final class TestApp {

	static MajikaStory launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static MajikaStory launch(Intent intent) {
		// setClass replaces any component already on the intent, so callers' intents need carry
		// only action, category and extras.
		intent.setClass(RuntimeEnvironment.getApplication(), MajikaStory.class);
		// setup runs the activity through create, start, resume and visible.
		MajikaStory activity = Robolectric.buildActivity(MajikaStory.class, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background work posts back to it), at most 5 s. */
	static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Gives up quietly after 100 rounds of 50 ms (5 s) if the condition never holds. The
		// callers' assertions then report the failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static List<String> nativeCalls() {
		List<String> calls = new ArrayList<String>();
		// Robolectric clears ShadowLog between tests, so this list holds only the current test's
		// calls, in the order they were made.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
			calls.add(item.msg);
		}
		return calls;
	}
}
