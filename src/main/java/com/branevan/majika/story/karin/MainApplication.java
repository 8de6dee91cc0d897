/*
 * At app start, creates the notification callback, initializes the Konect notifications SDK with
 * it, then calls setupNotifications.
 */
package com.branevan.majika.story.karin;

import android.app.Application;
import android.util.Log;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

public class MainApplication extends Application{
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.w("------","MainApplication::onCreate()");
	    // Get callback.
	    IKonectNotificationsCallback callback = new NotificationsCallback(this);

	    // Initialize KonectNotificationsAPI.
	    KonectNotificationsAPI.initialize( this, callback );
	    // Called after initialize, the same order the code keeps.
	    KonectNotificationsAPI.setupNotifications();
	}
}
