/*
 * Uses the same WallpaperHost and delivery steps as the tests but checks nothing: it prints
 * counts, positions and the notification, and writes two PNGs. It draws up to 50 frames, scrolls
 * once, hides the wallpaper, then answers the REGISTER request and sends one message the way GCM
 * would. The target folder must exist, or save throws FileNotFoundException.
 */
package com.symevel.pinklovebearlivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the host's part (Android binding the wallpaper, GCM answering) and prints what
 * the app does. Not run by `mvn -B test`; see the README for its command.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception {
		WallpaperHost host = new WallpaperHost(false, 480, 800).start();
		System.out.println("layers loaded: " + Bitmaps.bitmaps.size() + " backgrounds, " + Bitmaps.objects.size() + " sprite layers");
		List<Sprite> sprites = ReflectionHelpers.getField(host.engine, "sprites");
		Sprite first = sprites.get(0);
		System.out.println("sprites made: " + sprites.size() + "; first at " + first.getXPos() + "," + first.getYPos());
		int frames = 0;
		// Stops after 50 frames, or earlier once no task is pending. The count printed is the
		// number actually run.
		while (frames < 50 && host.frame()) {
			frames++;
		}
		System.out.println("frames drawn: " + frames + "; first sprite now at " + first.getXPos() + "," + first.getYPos());
		save(host.screen, "target/wallpaper.png");
		// Scrolls to the middle page, as in the scrolling test, and draws one frame before saving.
		host.engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -240, 0);
		host.frame();
		save(host.screen, "target/wallpaper-scrolled.png");
		System.out.println("scrolled to the middle page: target/wallpaper.png, target/wallpaper-scrolled.png");
		// Hiding stops further frames from being posted.
		host.setVisible(false);

		// The REGISTER request that start sent, because a fresh app has no registration id.
		Intent request = shadowOf(app).getNextStartedService();
		System.out.println("registration request: " + request.getAction() + " sender=" + request.getStringExtra("sender"));
		fromGcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "example-registration-id"));
		System.out.println("registration id: " + GCMRegistrar.getRegistrationId(app)
				+ "; registered on server: " + GCMRegistrar.isRegisteredOnServer(app));

		WallpaperHost.installBrowser();
		fromGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "http://shop.example/offer"));
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
				+ " -> " + shadowOf(notification.contentIntent).getSavedIntent().getData());
		host.engine.onDestroy();
	}

	/** As GCM would: a broadcast to the manifest's receiver, then the service it started is run. */
	private void fromGcm(Intent intent) {
		// Adds the package as the category, as GCM's broadcasts carry, so that a receiver
		// filtering on it matches.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		// Idling delivers the broadcast. The receiver starts GCMIntentService, which Robolectric
		// only records, so the next lines run it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// A NullPointerException follows if no service was started.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	private static void save(Bitmap screen, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 is ignored.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
