/*
 * Stand-in for GCMBroadcastReceiver of Google's GCM client library, which no registry here
 * serves: it hands GCM's intents on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		// Started without the wake lock the library's receiver takes.
		context.startService(intent);
	}
}
