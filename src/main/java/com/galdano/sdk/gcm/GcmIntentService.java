package com.galdano.sdk.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.managers.ClientSettings;
import com.galdano.sdk.utils.CLog;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while the service
 * does its work. When the service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    public static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * A fixed id, so each new push replaces the shown notification rather than adding another.
     */
    public static final int NOTIFICATION_ID = 1;


    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Empty extras, send errors and deleted notices are dropped without a notification, but
        // the wake lock is still released below.
        String messageType = gcm.getMessageType(intent);

        //Only process valid messages
        if (!extras.isEmpty()
                && !GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
                && !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            //Process push notifications
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                CLog.i(TAG, "Received: " + extras.toString());

                handlePushNotification(extras);

            } else {
                CLog.e(TAG, "GCM received message but it was not handled for: " + extras.toString());
            }

        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Put the message into a notification and post it.
     *
     * @param extras Data of the received push message.
     */
    public void handlePushNotification(Bundle extras){
        CLog.i(TAG, "handlePushNotification(): " + extras.toString());

        try {
            String from = extras.getString("from");
            // The "alert" extra is the notification text; without it nothing is posted.
            String msg = extras.getString("alert");

            //Creamos el intent que se abrira, por defecto la app inicial
            Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            // The text travels to the app's launch activity as the "message" extra.
            i.putExtra("message", msg);

            //Si esta abierta la notificacion no abre nada
            if (Helpers.isApplicationInForeground(getApplicationContext()) && msg != null) {

                // In the foreground the empty intent means a tap only dismisses the notification,
                // through auto cancel.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
                createNotification(contentIntent, msg);

            } else {

                //Si esta cerrada lo mostramos
                if (msg != null) {
                    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);
                    createNotification(contentIntent, msg);
                }
            }

        } catch (Exception ex) {
            // Any failure, such as the package having no launch intent, is logged and no
            // notification is posted.
            CLog.e(TAG, ex.getMessage());
        }

    }

    private void createNotification(PendingIntent contentIntent, String msg) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // BigTextStyle shows the full message when expanded; the content text is the collapsed
        // line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                                                    .setSmallIcon(R.drawable.ic_notification)
                                                    .setContentTitle(ClientSettings.getStringMetadata(this, ClientSettings.PROPERTY_GAME_NAME))
                                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                                                    .setAutoCancel(true)
                                                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                                    .setContentText(msg);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
