package com.symevel.pinklovebearlivewallpaper;

import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Random;

public class LiveWallpaperService extends WallpaperService {
	ConnectionDetector cd;

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine();
	}

	/**
	 * Draws background and sprite layers about 25 times per second while visible, and registers
	 * with GCM once outside preview.
	 */
	class LiveWallpaperEngine extends Engine {
		private Handler handler = new Handler(); // handler to call drawing
		private int height;
		private int currentWidth;
		AsyncTask<Void, Void, Void> mRegisterTask;

		private ArrayList<Background> backgrounds;
		private ArrayList<Sprite> sprites; // array list of sprites
		private boolean registered = false; // if it true = don't register
											// service in back
		private String[] layersCapacity = LiveWallpaperService.this
				.getResources().getStringArray(R.array.NumbersOfObjects);
		private Random randomGenerator = new Random();
		private int offsetX;

		private float xOffset;

		/**
		 * An empty regId means the device is not yet registered with GCM. Otherwise only the
		 * server registration is retried, off the UI thread.
		 */
		private void Initialize() {
			cd = new ConnectionDetector(getApplicationContext());
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());
			final String regId = GCMRegistrar
					.getRegistrationId(getApplicationContext());
			if (regId.equals("")) {
				// Automatically registers application
				// on startup.
				GCMRegistrar.register(getApplicationContext(),
						CommonUtilities.SENDER_ID);
			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
					// Skips registration.

				} else {
					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register on our server on a separate thread.
							ServerUtilities.register(getApplicationContext(),
									getResources().getString(R.string.app_name),
									getResources().getString(R.string.category), regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}

			}

			// This is set even when registration was only started, so Initialize runs at most once
			// per engine.
			registered = true;
		}

		public LiveWallpaperEngine() {
			super();
		}

		private Runnable iteration = new Runnable() { // runnable to starting
														// drawing after delay
			public void run() {
				Draw(); // call drawing
			}
		};

		void Draw() { // draws one frame and schedules the next one
			long t1 = System.currentTimeMillis(); // current time before drawing
			Canvas canvas = null; // create canvas
			SurfaceHolder holder = getSurfaceHolder(); // create holder
			try {
				canvas = holder.lockCanvas(); // locked canvas for drawing on it
				if (canvas != null) {
					// Layer i draws background i and then the sprites with id i, so higher indexes
					// paint over lower ones.
					for (int i = 0; i < (Bitmaps.bitmaps.size() > Bitmaps.objects.size() ? Bitmaps.bitmaps.size() : Bitmaps.objects
							.size()); i++) {
						if (i < backgrounds.size()) {
							// Repeating plus static backgrounds animate through render,
							// static-only backgrounds draw at xOffset, and all others pan with the
							// page.
							if (getApplicationContext().getResources().getStringArray(R.array.RepeatingBackgrounds)[i]
									.equals("true")
									&& getApplicationContext().getResources()
											.getStringArray(
													R.array.StaticBackgrounds)[i]
											.equals("true")) {
								backgrounds.get(i).render(canvas, (int)xOffset, currentWidth * 2, height);
							} else {
								if ((getApplicationContext().getResources().getStringArray(R.array.RepeatingBackgrounds)[i]
										.equals("false"))
										&& getApplicationContext()
												.getResources()
												.getStringArray(
														R.array.StaticBackgrounds)[i]
												.equals("true")) {
									canvas.drawBitmap(Bitmaps.bitmaps.get(i), xOffset, 0, null);
								} else
									canvas.drawBitmap(Bitmaps.bitmaps.get(i),
											-(Bitmaps.bitmaps.get(i).getWidth()-currentWidth/2)
											* (xOffset), 0, null);

							}

						}
						if (i < Bitmaps.objects.size()) {
							renderLayer(i, canvas); // render sprites in
																// array
						}
					}

				}
			} finally {
				// Unlock only a canvas that was actually locked.
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas); // return canvas on
														// surface
			}

			long t2 = System.currentTimeMillis(); // current time after drawing
			long dt = t2 - t1; // time for drawing on screen
			// Removing first keeps at most one frame pending.
			handler.removeCallbacks(iteration); // removing pending callbacks
			if (isVisible()) { // if wallpaper is visible on screen
				// Example: 15 ms of drawing schedules the next frame in 25 ms. Anything over 40 ms
				// posts it immediately.
				long t = 40 - dt; // ~ 25FPS = 1000/25 = 40 ms
				if (t < 0) {
					t = 0;
				} // if time to render frame < 40ms - sleep(40ms - t)
				handler.postDelayed(iteration, t); // else - callback after
													// max(t,0) delay
			}
		}

		private void renderLayer(int i, Canvas canvas) {
			for (Sprite spriteObject : sprites) {
				if (spriteObject.getId() == i) {
					// Non-falling sprites are re-randomized into [0, height - spriteHeight), which
					// needs height greater than the sprite height. Horizontally they wrap across
					// currentWidth*2.
					if (spriteObject.getGravity() == 0) {
						if (spriteObject.getYPos() > height
								- spriteObject.getHeight()
								|| spriteObject.getYPos() < 0) {
							spriteObject.setYPos(randomGenerator
									.nextInt(height - spriteObject.getHeight()));
						}
						if (spriteObject.getXPos() > currentWidth * 2
								&& spriteObject.getWind() > 0) {
							spriteObject.setXPos(-spriteObject.getWidth());
						}

						if (spriteObject.getXPos() < -spriteObject.getWidth()
								&& spriteObject.getWind() < 0) {
							spriteObject.setXPos(currentWidth * 2
									+ spriteObject.getWidth());
						}
					} else {
						// Falling sprites restart just above the top at a random x in [0,
						// currentWidth*2).
						if (spriteObject.getGravity() > 0) {
							if (spriteObject.getYPos() > height
									|| spriteObject.getXPos() > currentWidth * 2
									|| spriteObject.getXPos() < -spriteObject
											.getWidth()) {
								spriteObject.setYPos(0 - spriteObject.getHeight());
								spriteObject.setXPos(randomGenerator
										.nextInt(currentWidth * 2));
							}
						} else {
							if (spriteObject.getYPos() < -spriteObject.getHeight()
									|| spriteObject.getXPos() > currentWidth * 2
									|| spriteObject.getXPos() < -spriteObject
											.getWidth()) {
								// Rising sprites restart up to one sprite height below the bottom.
								spriteObject.setYPos(height
										+ randomGenerator.nextInt(spriteObject
												.getHeight()));
								spriteObject.setXPos(randomGenerator
										.nextInt(currentWidth * 2));
							}
						}
					} // render sprite
					spriteObject.render(canvas, offsetX);
				}
			}
		}

		public void onCreate(SurfaceHolder surfaceHolder) {
			handler.post(iteration); // call for drawing after delay

			// Preview engines never touch GCM.
			if (!isPreview() && !registered) { // if not a preview and not yet
												// registered - register with GCM
				Initialize();
			}
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int displayWidth, int displayHeight) { // activating on
														// changing in surface
			height = displayHeight;

			// Outside preview the width is doubled, and sprite bounds use twice that again.
			if (isPreview()) {
				currentWidth = displayWidth;
			} else {
				currentWidth = displayWidth * 2;
			}

			// Bitmaps must be reloaded before addObjects, which reads the new lists.
			Bitmaps.InitializeBitmaps(getApplicationContext(),
					displayHeight, displayWidth);
			
			addObjects();
			super.onSurfaceChanged(holder, format, displayWidth, displayHeight);

		}

		private void addObjects() {
			backgrounds = new ArrayList<Background>();
			for (int i = 0; i < Bitmaps.bitmaps.size(); i++) {
				backgrounds.add(new Background(getApplicationContext(), i,
						Bitmaps.bitmaps.get(i), new Point(offsetX, 0)));
			}
			int countGlobal = 0;
			sprites = new ArrayList<Sprite>();
			for (int i = 0; i < Bitmaps.objects.size(); i++) {
				// NumbersOfObjects needs at least as many entries as there are sprite bitmaps.
				for (int j = 0; j < Integer.valueOf(layersCapacity[i]); j++) {
					sprites.add(new Sprite(getApplicationContext(), i,
							countGlobal, Bitmaps.objects.get(i), getPoint(i),
							offsetX));
				}
			}
			countGlobal++;
		}

		/**
		 * PositionOfSprite holds "x/y" as percentages. Example: "50/25" on 1080x1920 outside
		 * preview gives 540,480. A missing or malformed entry yields a random point.
		 */
		private Point getPoint(int id) {
			Point point = null;
			try {
				String[] xy = LiveWallpaperService.this.getResources()
						.getStringArray(R.array.PositionOfSprite)[id].split("/");
				if (isPreview()) {
					point = new Point((Integer.valueOf(xy[0]) * currentWidth / 100),
							(Integer.valueOf(xy[1]) * height / 100));
				} else {
					point = new Point((Integer.valueOf(xy[0]) * (currentWidth / 2) / 100),
							(Integer.valueOf(xy[1]) * height / 100));
				}

			} catch (Exception exception) {
				point = new Point(randomGenerator.nextInt(currentWidth),
						randomGenerator.nextInt(height));
			}
			return point;
		}

		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// The pixel offset moves sprites, and the fractional offset pans backgrounds.
			offsetX = xPixelOffset; // set offset in wallpaper X
			this.xOffset =xOffset;
		}

		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Stops drawing once the surface is gone.
			handler.removeCallbacks(iteration); // destroy callbacks after
												// destroying surface
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(iteration); // destroy callbacks after
												// destroying engine
			if (mRegisterTask != null) {
				// This cancels a server registration that is still running.
				mRegisterTask.cancel(true);
			}
			// Mirrors Initialize, which runs only outside preview.
			if (!isPreview()) {
				GCMRegistrar.onDestroy(getApplicationContext());
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) { // of surface is visible - call drawing
				handler.post(iteration);
			} else { // else - destroy callbacks
				handler.removeCallbacks(iteration);
			}
		}
	}
}
