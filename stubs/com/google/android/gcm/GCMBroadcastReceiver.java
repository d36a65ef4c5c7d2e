// Stand-in for the retired GCM client library's broadcast receiver (served nowhere): it hands a push,
// received as the RECEIVE broadcast, to the app's <package>.GCMIntentService, as the real client does.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
	}
}
