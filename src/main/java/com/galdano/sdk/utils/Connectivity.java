/*
 * Static helpers over ConnectivityManager. isConnected and isConnectedWifi fetch the active
 * network on every call and treat a null one, meaning no active network, as not connected.
 * isConnectionFast only classifies a type and subtype pair and does not query the device.
 */
package com.galdano.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Wifi and 3G-or-better mobile networks are fast; 2G ones (GPRS, EDGE, CDMA, 1xRTT, iDEN) are not. */
    public static boolean isConnectionFast(int type, int subType) {
        // Every non-mobile type counts as fast. Mobile counts as fast unless its subtype is one of
        // the five listed: TYPE_MOBILE with NETWORK_TYPE_EDGE gives false, with LTE gives true,
        // and an unknown subtype also gives true.
        if (type != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
