/*
 * register and unregister both go through post and differ only in the path appended to SERVER_URL
 * and in the flag stored on success. Any non-200 answer or IOException leaves GCMRegistrar's
 * server flag at its old value, so that flag shows whether the last attempt reached the server.
 * Every outcome, including an exception, ends as one log line and one displayMessage broadcast,
 * and the connection is always disconnected.
 */
package com.symevel.pinklovebearlivewallpaper;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers and unregisters the device on the app server at CommonUtilities.SERVER_URL. Called
 * off the UI thread.
 */
public final class ServerUtilities {

	static void register(Context context, String name, String category, String regId) {
		post(context, "register", name, category, regId, true);
	}

	static void unregister(Context context, String name, String category, String regId) {
		post(context, "unregister", name, category, regId, false);
	}

	/**
	 * POSTs regId, name and category to SERVER_URL + action. On 200 the server flag becomes
	 * onServer; the outcome is logged and broadcast with displayMessage.
	 */
	private static void post(Context context, String action, String name, String category,
			String regId, boolean onServer) {
		String message;
		HttpURLConnection connection = null;
		try {
			// Each value is URL-encoded on its own, so an '&' or '=' inside a name cannot split
			// the form; a regId of "a b" is sent as "a+b". A null argument makes URLEncoder throw
			// a NullPointerException, which the IOException handler does not catch.
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8") + "&name="
					+ URLEncoder.encode(name, "UTF-8") + "&category="
					+ URLEncoder.encode(category, "UTF-8")).getBytes("UTF-8");
			// The action is appended with no separator, so SERVER_URL must end with one; the test
			// server answers at /gcmserver/register and /gcmserver/unregister.
			connection = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL + action).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// getResponseCode sends the request and waits for the answer. Any status but 200,
			// other 2xx codes included, is reported as a failure.
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				GCMRegistrar.setRegisteredOnServer(context, onServer);
				message = "Server " + action + " succeeded";
			} else {
				message = "Server " + action + " failed: HTTP " + status;
			}
		} catch (IOException e) {
			// This covers refused connections and write errors. PushTest stops its server to reach
			// this path and checks that the flag keeps its value.
			message = "Server " + action + " failed: " + e;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		Log.i(CommonUtilities.TAG, message);
		CommonUtilities.displayMessage(context, message);
	}
}
