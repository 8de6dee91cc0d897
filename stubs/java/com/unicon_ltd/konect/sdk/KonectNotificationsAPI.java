package com.unicon_ltd.konect.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Konect push SDK: no push registration. A launch intent carries a push
 * notification when it has the extra EXTRA_NOTIFICATION_ID ("konect_notification_id"), a message
 * when it has EXTRA_MESSAGE_ID ("konect_message_id"); both may add EXTRA_MESSAGE ("konect_message",
 * the text) and EXTRA_EXTRA ("konect_extra", a JSON object as a string, null when absent).
 */
public class KonectNotificationsAPI {

	public static final String EXTRA_NOTIFICATION_ID = "konect_notification_id";
	public static final String EXTRA_MESSAGE_ID = "konect_message_id";
	public static final String EXTRA_MESSAGE = "konect_message";
	public static final String EXTRA_EXTRA = "konect_extra";
	private static final String TAG = "KonectNotificationsAPI";
	private static Context context;
	private static IKonectNotificationsCallback callback;

	public static void initialize(Context context, IKonectNotificationsCallback callback) {
		KonectNotificationsAPI.context = context;
		KonectNotificationsAPI.callback = callback;
	}

	public static void setupNotifications() {
		Log.i(TAG, "would register " + context.getPackageName() + " for push notifications");
	}

	public static void processIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
		String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
		if (notificationId != null) {
			callback.onLaunchFromNotification(notificationId, intent.getStringExtra(EXTRA_MESSAGE), extra(intent));
		} else if (messageId != null) {
			callback.onLaunchFromMessage(messageId, intent.getStringExtra(EXTRA_MESSAGE), extra(intent));
		}
	}

	private static JSONObject extra(Intent intent) {
		String json = intent.getStringExtra(EXTRA_EXTRA);
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			Log.w(TAG, "bad " + EXTRA_EXTRA + ": " + json);
			return null;
		}
	}
}
