package com.unicon_ltd.konect.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the Konect push SDK's launch callback.
 */
public interface IKonectNotificationsCallback {

	void onLaunchFromNotification(String id, String message, JSONObject extra);

	void onLaunchFromMessage(String id, String message, JSONObject extra);
}
