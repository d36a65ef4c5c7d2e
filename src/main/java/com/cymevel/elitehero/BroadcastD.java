/*
 * Receives a broadcast, such as the alarm MainActivity.pushAlram schedules, and turns its "_Title"
 * and "_Text" extras into a notification that opens MainActivity when tapped.
 */
package com.cymevel.elitehero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//BroadcastReceiver 클래스 생성
public class BroadcastD extends BroadcastReceiver {
	/**
	 * onReceive never compares the incoming action with this field, so any broadcast delivered
	 * here posts the notification.
	 */
	String INTENT_ACTION = Intent.ACTION_BOOT_COMPLETED ;
	
	/**
	 * These fields are never assigned; onReceive reads title and text from the intent extras
	 * instead.
	 */
	public String _Title;
	public String _Text;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		//알림(Notification)을 관리하는 NotificationManager 얻기
		NotificationManager notificationmanager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//알림(Notification) 선언
			//사용할 아이콘과 메시지, 시간 고유값(Notification의 고유 id)를 갖는다.
				
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);				
				
				// The icon is looked up by name at run time; if no drawable named push_icon
				// exists, getIdentifier returns 0.
				int icon = context.getResources().getIdentifier("push_icon", "drawable", "com.cymevel.elitehero");				
				
				Notification.Builder builder = new Notification.Builder(context);
				builder.setSmallIcon(icon).setTicker("HETT").setWhen(System.currentTimeMillis())
				.setNumber(1).setContentTitle(intent.getStringExtra("_Title")).setContentText(intent.getStringExtra("_Text"))
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setContentIntent(contentIntent)
				
				.setAutoCancel(true);

				// The fixed id 1 means each new alarm replaces the previous alarm notification
				// instead of stacking.
				notificationmanager.notify(1, builder.build());
	}
}
