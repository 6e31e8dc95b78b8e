/*
 * Tests the push path inside Robolectric. A local AppServer plays the registration server, deliver
 * feeds GCM intents straight into GCMIntentService, and displayed reads the last message the app
 * broadcast through displayMessage. Each test starts a fresh server on a free port and points the
 * JVM's HTTP proxy at it, so ServerUtilities reaches it without changing SERVER_URL. The
 * assertions check the server's device map, GCMRegistrar's preference flags, log lines and posted
 * notifications.
 */
package com.symevel.pinklovebearlivewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.AppServer;

/** GCM registration, the app server, notifications and reports. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Written out here because the stub's matching constant is package-private to
	 * com.google.android.gcm.
	 */
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private final Application app = RuntimeEnvironment.getApplication();
	private AppServer server;

	@Before
	public void startAppServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back on the next line.
		server = new AppServer(0);
		// Every plain-HTTP HttpURLConnection now goes to the local server whatever host SERVER_URL
		// names, and the contexts match on the path alone.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.server.getAddress().getPort());
	}

	@After
	public void stopAppServer() {
		server.server.stop(0);
	}

	/** GCM's answer, run through GCMIntentService as the system would. */
	private void deliver(String action, String key, String value) {
		// handleIntent runs the service's work on the test thread, so everything it triggers, the
		// server post included, is done when deliver returns.
		Intent intent = new Intent(action).putExtra("from", "gcm").putExtra(key, value);
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private String displayed() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Throws IndexOutOfBoundsException when nothing was broadcast. The last broadcast must be
		// the display action.
		Intent last = broadcasts.get(broadcasts.size() - 1);
		assertEquals(CommonUtilities.DISPLAY_MESSAGE_ACTION, last.getAction());
		return last.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
	}

	@Test
	public void startRegistersWithGcmThenWithTheServer() throws Exception {
		// A fresh app has no registration id, so starting sends the REGISTER request carrying the
		// sender id.
		new WallpaperHost(false, 480, 800).start();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(CommonUtilities.SENDER_ID, request.getStringExtra("sender"));

		// GCM has the id, the app server does not: the AsyncTask registers it there
		deliver(REGISTRATION, "registration_id", "id-1");
		// Sets up a state with a GCM id but no server record, so the next start has to register
		// through mRegisterTask.
		GCMRegistrar.setRegisteredOnServer(app, false);
		server.devices.clear();
		WallpaperHost host = new WallpaperHost(false, 480, 800).start();
		// Waits up to 10 seconds, and get rethrows any failure in the task.
		host.engine.mRegisterTask.get(10, TimeUnit.SECONDS);
		// AppServer stores name and category joined by one space.
		assertEquals("Live Wallpaper wallpaper", server.devices.get("id-1"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// registered on both: nothing is asked
		WallpaperHost quiet = new WallpaperHost(false, 480, 800).start();
		// With both flags set, no task is made and no REGISTER is sent.
		assertNull(quiet.engine.mRegisterTask);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void registrationReachesTheServerAndFailuresKeepTheMark() {
		deliver(REGISTRATION, "registration_id", "id-2");
		assertEquals("Live Wallpaper wallpaper", server.devices.get("id-2"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("Server register succeeded", displayed());

		// The unregistered answer clears the stored id to "" and has the server drop the device.
		deliver(REGISTRATION, "unregistered", app.getPackageName());
		assertTrue(server.devices.isEmpty());
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("", GCMRegistrar.getRegistrationId(app));

		// The stub still stores "" and calls onRegistered. AppServer answers 400 to an empty
		// regId, so the flag stays false.
		deliver(REGISTRATION, "registration_id", ""); // the server answers 400
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		assertEquals("Server register failed: HTTP 400", displayed());

		deliver(REGISTRATION, "registration_id", "id-3");
		// With the server stopped, the unregister post fails to connect. The IOException path
		// keeps the flag true, and its message names a java.net exception class.
		server.server.stop(0);
		deliver(REGISTRATION, "unregistered", app.getPackageName());
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		assertTrue(displayed().startsWith("Server unregister failed: java.net."));
	}

	@Test
	public void messagesBecomeOneNotification() throws Exception {
		WallpaperHost.installBrowser();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// A price that is a link becomes a notification whose tap opens that link.
		deliver("com.google.android.c2dm.intent.RECEIVE", "price", "http://shop.example/offer");
		Notification link = shadowOf(manager).getNotification(0);
		assertEquals("New message", link.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Tap to open the link", link.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent view = shadowOf(link.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://shop.example/offer"), view.getData());
		assertTrue((link.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		deliver("com.google.android.c2dm.intent.RECEIVE", "price", "Half price today");
		// The second message uses the same notification, so there is still exactly one.
		assertEquals(1, shadowOf(manager).size());
		assertEquals("Half price today",
				shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		manager.cancelAll();
		// A blank price and a message with no price post nothing.
		deliver("com.google.android.c2dm.intent.RECEIVE", "price", "  ");
		deliver("com.google.android.c2dm.intent.RECEIVE", "collapse_key", "x");
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void errorsAreLoggedAndMessagesBroadcast() {
		// ACCOUNT_MISSING is not handled as recoverable, so onError runs and nothing asks GCM
		// again.
		deliver(REGISTRATION, "error", "ACCOUNT_MISSING");
		assertEquals("Received error: ACCOUNT_MISSING", ShadowLog.getLogsForTag("GCMIntentService").get(0).msg);
		assertNull(shadowOf(app).getNextStartedService());

		// a recoverable error answers as the base class does: ask GCM again
		deliver(REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
		assertEquals(CommonUtilities.SENDER_ID, shadowOf(app).getNextStartedService().getStringExtra("sender"));

		CommonUtilities.displayMessage(app, "hello");
		assertEquals("hello", displayed());
	}
}
