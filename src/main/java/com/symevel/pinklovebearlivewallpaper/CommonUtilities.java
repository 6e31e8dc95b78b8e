package com.symevel.pinklovebearlivewallpaper;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants for GCM registration and for the in-app message broadcast.
 */
public final class CommonUtilities {

	/**
	 * Base URL of the server.
	 */
	static final String SERVER_URL = "http://gcm.example/gcmserver/";

	// Google Cloud Project number, obtain this number in Google Cloud Console
	static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "App GCM";

	/**
	 * The action is prefixed with this package name, so it does not collide with other apps'
	 * actions.
	 */
	static final String DISPLAY_MESSAGE_ACTION = LiveWallpaperService.class.getPackage().getName() + ".DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Receivers must filter on DISPLAY_MESSAGE_ACTION and read EXTRA_MESSAGE.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
