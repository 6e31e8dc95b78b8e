/*
 * Drives LiveWallpaperService's engine through WallpaperHost on a 480x800 screen, and tests
 * Bitmaps, Sprite and Background directly with small hand-made bitmaps. The pixel checks rely on
 * the flat colours of the shipped art and on the shipped settings arrays, so changing either
 * changes what these tests expect. started seeds the engine's Random so placement is the same on
 * every run. Private engine fields are read and written by name through ReflectionHelpers, so
 * renaming them breaks the tests at run time, not at compile time.
 */
package com.symevel.pinklovebearlivewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Drawing, scrolling and preview, and the layer rules they rest on, with the shipped layers. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
	// The shipped art: sky, cloud, hill; pink and red frames of sprite1, brown sprite2.
	static final int SKY = 0xff87ceeb, CLOUD = 0xffffffff, HILL = 0xff2e8b57;
	static final int PINK = 0xffff69b4, RED = 0xffdc143c, BROWN = 0xff8b4513;

	private final Context context = RuntimeEnvironment.getApplication();

	/** A started engine, its random placement seeded so that falling sprites show on screen. */
	private WallpaperHost started(boolean preview) throws Exception {
		WallpaperHost host = new WallpaperHost(preview, 480, 800);
		// Set before start, so that the placement done while starting uses seed 1.
		ReflectionHelpers.setField(host.engine, "randomGenerator", new Random(1));
		return host.start();
	}

	/**
	 * Visits every pixel, 384,000 getPixel calls on a 480x800 screen.
	 */
	private static Set<Integer> colours(Bitmap screen) {
		Set<Integer> colours = new HashSet<>();
		for (int x = 0; x < screen.getWidth(); x++) {
			for (int y = 0; y < screen.getHeight(); y++) {
				colours.add(screen.getPixel(x, y));
			}
		}
		return colours;
	}

	private List<Sprite> sprites(WallpaperHost host, int id) {
		List<Sprite> layer = new ArrayList<>();
		// Filters the engine's private sprite list by layer id.
		for (Sprite sprite : ReflectionHelpers.<List<Sprite>>getField(host.engine, "sprites")) {
			if (sprite.getId() == id) {
				layer.add(sprite);
			}
		}
		return layer;
	}

	@Test
	public void drawsEveryLayerWhileVisibleOnly() throws Exception {
		WallpaperHost host = started(false);
		assertTrue(host.frame());
		// RED is left out of this check because the first frame of the strip is pink.
		assertTrue(colours(host.screen).containsAll(List.of(SKY, CLOUD, HILL, PINK, BROWN)));
		// The counts come from the shipped settings for layers 0 and 1.
		assertEquals(6, sprites(host, 0).size());
		assertEquals(1, sprites(host, 1).size());
		for (int i = 0; i < 5; i++) {
			assertTrue(host.frame()); // each frame posts the next one
		}
		// Layer 0 holds each frame for 5 renders, so after six frames its red half is on screen.
		assertTrue(colours(host.screen).contains(RED)); // second frame of the strip

		host.setVisible(false);
		// While hidden, no frame is posted, so frame finds nothing to run.
		assertFalse(host.frame());
		host.setVisible(true);
		assertTrue(host.frame());
		// Destroying the surface stops frames as well.
		host.engine.onSurfaceDestroyed(host.holder);
		assertFalse(host.frame());
	}

	@Test
	public void scrollingMovesSpritesAndPansBackgrounds() throws Exception {
		WallpaperHost host = started(false);
		host.frame();
		// sprite2 sits at "50/25": x 240, y 200, 120 pixels square; the hill reaches the right edge
		assertEquals(BROWN, host.screen.getPixel(300, 260));
		assertEquals(HILL, host.screen.getPixel(470, 790));

		// -240 is half of the doubled 480 width. The sprite moves from x 240 to 0, so (60, 260) is
		// inside it, and the panned hill leaves sky at (470, 790).
		host.engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -240, 0);
		host.frame();
		assertEquals(BROWN, host.screen.getPixel(60, 260));
		assertNotEquals(BROWN, host.screen.getPixel(300, 260));
		assertEquals(SKY, host.screen.getPixel(470, 790));
	}

	@Test
	public void previewKeepsWidthAndLeavesGcmAlone() throws Exception {
		WallpaperHost preview = started(true);
		assertTrue(preview.frame());
		// A preview keeps the 480 screen width, and a normal start doubles it to 960.
		assertEquals(480, (int) ReflectionHelpers.getField(preview.engine, "currentWidth"));
		preview.engine.onDestroy();
		// Destroying a preview starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		assertEquals(960, (int) ReflectionHelpers.getField(started(false).engine, "currentWidth"));
	}

	@Test
	public void bitmapsCoverCropBackgroundsAndScaleSprites() {
		// Called with 800, then 480. The expected sizes show that 800 is taken as the screen
		// height.
		Bitmaps.InitializeBitmaps(context, 800, 480);
		// static only: cropped to the screen; repeating and panned: screen height, own ratio
		int[][] backgrounds = {{480, 800}, {800, 800}, {1600, 800}};
		for (int i = 0; i < 3; i++) {
			assertEquals(backgrounds[i][0], Bitmaps.bitmaps.get(i).getWidth());
			assertEquals(backgrounds[i][1], Bitmaps.bitmaps.get(i).getHeight());
		}
		// SizeOfSprites is a percentage of the screen height: 8% of a 2:1 strip, 15% of a square
		assertEquals(128, Bitmaps.objects.get(0).getWidth());
		assertEquals(64, Bitmaps.objects.get(0).getHeight());
		assertEquals(120, Bitmaps.objects.get(1).getWidth());
	}

	@Test
	public void spritesStepAnimateAndPickRandomDirections() {
		// A 2x1 strip of a pink pixel and a red pixel, read as two 1-pixel frames.
		Bitmap strip = Bitmap.createBitmap(new int[] {PINK, RED}, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap board = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(board);
		// layer 0: gravity 1 with power 4 (step 2), two frames shown five renders each
		Sprite falling = new Sprite(context, 0, 0, strip, new Point(50, 0), 0);
		// 2 pixels divided by 2 frames.
		assertEquals(1, falling.getWidth());
		for (int render = 1; render <= 11; render++) {
			falling.render(canvas, 0);
			// A step of 2 on every render puts y at 2n after n renders.
			assertEquals(2 * render, falling.getYPos());
			// Frame 0 is pink on renders 1 to 5, frame 1 is red on renders 6 to 10, and frame 0
			// returns on render 11.
			int expected = render <= 5 || render == 11 ? PINK : RED;
			// The pixel is read at the new position, where the frame was drawn. y reaches only 22,
			// inside the 100-pixel board.
			assertEquals(expected, board.getPixel(falling.getXPos(), falling.getYPos()));
		}
		// layer 1: wind 1 with power 1 moves a pixel every second render
		Sprite drifting = new Sprite(context, 1, 0, strip, new Point(0, 0), 0);
		for (int render = 0; render < 4; render++) {
			drifting.render(canvas, 0);
		}
		// Steps on renders 1 and 3 give 2 after four renders.
		assertEquals(2, drifting.getXPos());
		assertEquals(0, drifting.getYPos());
		// a layer with no entries does not move and has one frame
		Sprite still = new Sprite(context, 7, 0, strip, new Point(3, 4), 0);
		still.render(canvas, 0);
		assertEquals(new Point(3, 4), new Point(still.getXPos(), still.getYPos()));
		assertEquals(2, still.getWidth());
		// RandomTrajectory: directions -1, 0 and 1 in place of WindDirections' 0
		Set<Integer> winds = new HashSet<>();
		// The chance that 60 draws miss one of the three values is about 3 × (2/3)^60, under one
		// in ten billion.
		for (int i = 0; i < 60; i++) {
			winds.add(new Sprite(context, 0, 0, strip, new Point(), 0).getWind());
		}
		assertEquals(Set.of(-1, 0, 1), winds);
	}

	@Test
	public void backgroundsDriftWithACopyBehindAndSnapBack() {
		Bitmap tile = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		tile.eraseColor(CLOUD);
		Bitmap screen = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
		// layer 1: wind 1 with power 3, a step of 2
		Background background = new Background(context, 1, tile, new Point(0, 0));
		background.render(new Canvas(screen), 0, 30, 10);
		// One step of 2 from 0.
		assertEquals(2, background.getXPos());
		// At x 2, the copy one tile width to the left covers pixel 0.
		assertEquals(CLOUD, screen.getPixel(0, 5)); // the copy behind fills the left edge
		background.setXPos(11);
		background.render(new Canvas(screen), 0, 30, 10);
		// A tile width past, the position is again 2, the same as one step from 0.
		assertEquals(2, background.getXPos());
	}

	@Test
	public void renderLayerWrapsAndRespawnsSprites() throws Exception {
		WallpaperHost host = started(false);
		Sprite drifting = sprites(host, 1).get(0);
		Sprite falling = sprites(host, 0).get(0);
		// 480 doubled is 960, and twice that is 1920, so 1921 is one pixel past.
		drifting.setXPos(1921); // past twice the doubled width, moving right
		falling.setYPos(801); // below the screen
		host.frame();
		// Wrapped to at least its own 120-pixel width left of 0.
		assertTrue(drifting.getXPos() <= -119);
		// Placed 64 pixels, its own height, above the top, then one step of 2 down: -64 + 2 = -62.
		assertEquals(-62, falling.getYPos()); // just above the top, then one step down
		assertTrue(falling.getXPos() >= -1 && falling.getXPos() <= 1920);

		drifting.setYPos(-5); // a sprite without gravity outside the screen gets a new height
		host.frame();
		// The new height keeps the whole 120-pixel sprite on the 800-pixel screen.
		assertTrue(drifting.getYPos() >= 0 && drifting.getYPos() < 800 - 120);
	}
}
