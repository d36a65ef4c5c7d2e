/*
 * Keeps PrivateManager's online flag in step with device connectivity: the constructor seeds it
 * from the current state, and each connectivity broadcast updates it and logs what kind of change
 * it was.
 */
package com.galdano.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.Connectivity;

public class ConnectionReceiver extends BroadcastReceiver {
    public static final String TAG = ConnectionReceiver.class.getSimpleName();


    /**
     * Seeding the flag here means it is already correct before the first broadcast arrives.
     */
    public ConnectionReceiver(Context context) {
        if (Connectivity.isConnected(context)) {
            PrivateManager.setIsOnline(true);
        } else {
            PrivateManager.setIsOnline(false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo netInfo = Connectivity.getNetworkInfo(context);
        if (!Connectivity.isConnected(context)) {
            CLog.w(TAG, "No internet connection");
            PrivateManager.setIsOnline(false);
        } else if (!Connectivity.isConnectionFast(netInfo.getType(), netInfo.getSubtype())) {
            // A slow link still counts as online; only the logged warning differs from the fast
            // case.
            CLog.w(TAG, "Internet connection is slow");
            PrivateManager.setIsOnline(true);
        } else {
            // Only a change from offline logs and writes the flag, so repeated fast broadcasts
            // stay silent.
            if (!PrivateManager.isOnline) {
                CLog.i(TAG, "Back online");
                PrivateManager.setIsOnline(true);
            }
        }
    }
}
