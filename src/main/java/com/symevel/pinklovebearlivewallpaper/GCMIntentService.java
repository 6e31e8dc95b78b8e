/*
 * Handles push-messaging callbacks: registration and unregistration pass the app name, category
 * and registration id to ServerUtilities, and each incoming message takes its "price" extra and
 * turns it into a status-bar notification. generateNotification skips null or blank text.
 * Otherwise it tries to open the text as a viewable URI and falls back to LiveWallpaperService
 * when that fails or no activity can handle it. The body shows a fixed description when the text
 * parses as a URL and the raw text otherwise.
 */
package com.symevel.pinklovebearlivewallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.MalformedURLException;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered");
		Log.d("NAME", getResources().getString(R.string.app_name));
        ServerUtilities.register(context, getResources().getString(R.string.app_name), getResources().getString(R.string.category), registrationId);
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
        ServerUtilities.unregister(context, getResources().getString(R.string.app_name), getResources().getString(R.string.category), registrationId);
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The "price" extra supplies the text that the notification shows or opens.
		String message = intent.getExtras().getString("price");
		generateNotification(context, message);
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	/**
	 * Method called on recoverable Error
	 * */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		// Whether a retry follows is left to the base class.
		return super.onRecoverableError(context, errorId);
	}
	
    /**
     * Create a notification to inform the user that message has
     * been received.
     */
    private static void generateNotification(Context context, String link) {
    	if(link !=null && link.trim().length() != 0){
	        NotificationManager notificationManager = (NotificationManager)
	                context.getSystemService(Context.NOTIFICATION_SERVICE);
	        Intent notificationIntent;
	        // If no app can view the message, tapping opens LiveWallpaperService instead.
	        try{
	        	notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	        	// resolveActivity returns null when no installed activity handles the view intent;
	        	// throwing sends that case to the same fallback as a parse failure.
	        	if (notificationIntent.resolveActivity(context.getPackageManager()) == null) {
	        		throw new ActivityNotFoundException(link);
	        	}
	        } catch (Exception e){
	        	notificationIntent = new Intent(context, LiveWallpaperService.class);
	        }
	        // set intent so it does not start a new activity
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
	                Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        Notification notification = new Notification(R.drawable.launcher, context.getResources().getString(R.string.message_title), System.currentTimeMillis());
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all messages,
	        // updating it rather than adding another.
	        PendingIntent intent =
	                PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        try {
	            new URL(link);
	            notification.setLatestEventInfo(context,context.getResources().getString(R.string.message_title), context.getResources().getString(R.string.message_description), intent);
	        } catch (MalformedURLException e) {
	        	notification.setLatestEventInfo(context,context.getResources().getString(R.string.message_title), link, intent);
	        }
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        // Notification id 0 is fixed, so each new message replaces the one already shown.
	        notificationManager.notify(0, notification);
    	}
    }
}
