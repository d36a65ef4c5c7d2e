/*
 * Handles GCM callbacks for the app: registration changes and errors are only logged, while each
 * incoming message's "Title" and "Msg" extras become a notification that brings MainActivity
 * forward. The constructor passes the sender id string to the base class, and MainActivity
 * registers with an identical string.
 */
package com.cymevel.elitehero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	// project number
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService(){
		super(GCM_SENDER_ID);
	}
	
	private final String LOG_TAG = "UNITY_GCM_TEST";
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.d(LOG_TAG, "onError : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String strTitle = intent.getStringExtra("Title");
		String strMsg = intent.getStringExtra("Msg");

		NotificationManager notificationManager = 
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		
		// CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already at the top of the task
		// instead of starting a second copy.
		int flag = 
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP;
		notificationIntent.setFlags(flag);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0); 
		
		Notification.Builder builder = new Notification.Builder(context)
		.setSmallIcon(getResources().getIdentifier(getPackageName() + ":drawable/app_icon", null, null))
		.setDefaults(Notification.DEFAULT_ALL)
		.setVibrate(new long[]{ 100, 50, 100, 50 })
		.setAutoCancel(true)
		.setTicker(intent.getStringExtra("value"));

		Log.d(LOG_TAG, "Message");
		Log.d(LOG_TAG, String.valueOf(strTitle) );
		Log.d(LOG_TAG, String.valueOf(strMsg) );

		Log.d(LOG_TAG, intent.toString() );

		builder.setContentTitle(strTitle).setContentText(strMsg).setContentIntent(pendingIntent);
		// Id 0 makes each push replace the previous push notification, and alarm notifications use
		// id 1, so one of each can show at once.
		notificationManager.notify(0, builder.build());

	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(LOG_TAG, "onRegistered : " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(LOG_TAG, "onUnregistered : " + registrationId);
	}
}
