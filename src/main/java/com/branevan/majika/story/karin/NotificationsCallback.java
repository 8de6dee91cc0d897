/*
 * Receives Konect SDK launch events. A launch from a push notification is only logged, while a
 * launch from an in-app message is also rebroadcast inside the app so other components can react.
 */
package com.branevan.majika.story.karin;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;

import org.json.JSONObject;

public class NotificationsCallback implements IKonectNotificationsCallback {
	  private Context context;

	   public NotificationsCallback( final Context context ) {
	      this.context = context;
	   }

	   @Override
	   public void onLaunchFromNotification(String id, String message, JSONObject extra) {
	      Log.d("KonectNotificationCallback", "プッシュ通知から起動しました");
	      if( extra != null ) Log.d( "KonectNotificationCallback", "extra = " + extra.toString() );
	   }

	   @Override
	   public void onLaunchFromMessage( String id, String message, JSONObject extra ) {
	      Log.d("KonectNotificationCallback", "お知らせから起動しました");
	      if( extra != null ) Log.d("KonectNotificationCallback", "extra = " + extra.toString() );
	      // Only the id is forwarded; receivers must register with LocalBroadcastManager for the
	      // action "onLaunchFromMessage", which stays within this app process.
	      final Intent intent = new Intent( "onLaunchFromMessage" );
	      intent.putExtra( "id", id );
	      LocalBroadcastManager.getInstance(context).sendBroadcast( intent );
	   }
	}
