/*
 * Each constructor call sets up a new service and engine and a bitmap for the screen. start must
 * be called before frame has anything to run, and frame advances the main looper one task at a
 * time, so a test decides exactly how many frames are drawn. Framework fields are set by name
 * through reflection, so this depends on WallpaperService's internals in the Android version
 * Robolectric loads.
 */
package com.symevel.pinklovebearlivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

/**
 * The host's part that Robolectric lacks: binds LiveWallpaperService, attaches the engine from
 * onCreateEngine as the system would (preview or not, visible, drawing allowed) and gives it a
 * surface whose canvas draws into {@link #screen}.
 */
final class WallpaperHost {
	final LiveWallpaperService.LiveWallpaperEngine engine;
	final SurfaceHolder holder;
	final Bitmap screen;

	WallpaperHost(boolean preview, int width, int height) throws Exception {
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		engine = (LiveWallpaperService.LiveWallpaperEngine) service.onCreateEngine();
		// allocateInstance makes the wrapper without running a constructor, so only the fields set
		// below hold values.
		Unsafe unsafe = ReflectionHelpers.getStaticField(Unsafe.class, "theUnsafe");
		Object wrapper = unsafe.allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		holder = engine.getSurfaceHolder();
		((BaseSurfaceHolder) holder).mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(screen);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};
	}

	/** A browser on the device, so that web links in notifications have an app to open them. */
	static void installBrowser() throws Exception {
		ComponentName browser = new ComponentName("browser", "browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(browser);
		packages.addIntentFilterForActivity(browser, web);
	}

	/** onCreate, onSurfaceChanged at the screen's size, then shown. */
	WallpaperHost start() {
		// The same order the system uses: creation, then the surface size, then visibility.
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
		setVisible(true);
		return this;
	}

	void setVisible(boolean visible) {
		// mReportedVisible is what isVisible reports, so the engine's own checks agree with the
		// event it receives.
		ReflectionHelpers.setField(engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	/** Runs the next posted task (the next frame while drawing); false when none is pending. */
	boolean frame() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// A zero time means no task is queued.
		if (looper.getNextScheduledTaskTime().isZero()) {
			return false;
		}
		// Runs only the earliest task, even a delayed one, and moves the clock to it.
		looper.runOneTask();
		return true;
	}
}
