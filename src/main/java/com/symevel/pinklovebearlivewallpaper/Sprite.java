/*
 * The constructor reads the layer's settings once and works out the frame width. Each render call
 * then moves the sprite by its gravity and wind steps, draws the current frame at the new position
 * shifted by offsetX, and advances the animation counters. position is the Point passed in and is
 * changed in place, so the caller's Point moves with the sprite. Wrapping and respawning are left
 * to callers, which move the sprite through setXPos and setYPos.
 */
package com.symevel.pinklovebearlivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

/**
 * One animated object of sprite layer id. Its wind, gravity and animation settings are read from
 * resource arrays at index id, and its bitmap is a strip of frames side by side.
 */
public class Sprite {

	private static final Random random = new Random();

	private int direction = 0; // -1 - wind direction left; 0 - no wind; 1 -
								// wind direction right
	private int fallingspeed = 0;
	private int gravity = 0; // -1- gravity direction up; 0 - no gravity; 1 -
								// gravity direction down
	private int windspeed = 0;
	private int frames = 1; // frames in the strip
	private int frameDelay = 0; // renders per frame
	private int currentFrame = 0;
	/**
	 * Counts the renders since the current frame began and is reset to 0 when it reaches
	 * frameDelay.
	 */
	private int frameTicks = 0;
	private int spriteWidth = 0; // width of one frame
	private int spriteHeight = 0;

	private Point position; // current position of sprite

	private int id; // id of sprite layer

	private Bitmap spriteBitmap; // the strip of frames

	/**
	 * Made false on the render after a horizontal step when the wind power is 1, so that the next
	 * render skips its step.
	 */
	private boolean moveX = true;
	private boolean moveY = true;

	/**
	 * The configured power is kept alongside the halved step because power 1 needs the
	 * every-second-render rule in render.
	 */
	private int sourcefallingspeed = 0;
	private int sourcewindspeed = 0;

	public Sprite(Context context, int id, int countGlobal, Bitmap bitmap,
			Point startPoint, int offsetX) {
		this.id = id;

		gravity = setting(context, R.array.GravityDirections, id);
		sourcefallingspeed = setting(context, R.array.GravityPowers, id);
		direction = setting(context, R.array.WindDirections, id);
		sourcewindspeed = setting(context, R.array.WindPowers, id);
		// The frame count is clamped to at least 1 because it divides the bitmap width and is used
		// with % in render. A missing or unparsable entry gives 0, which becomes 1.
		frames = Math.max(1, setting(context, R.array.FramesInSprites, id));
		frameDelay = setting(context, R.array.FrameDelay, id);
		try {
			// A random trajectory spreads sprites that start at one point.
			if (context.getResources().getStringArray(R.array.RandomTrajectory)[id]
					.equals("true")) {
				// nextInt(3) - 1 gives -1, 0 or 1 with equal chance and replaces the
				// WindDirections value. A short or missing RandomTrajectory array throws into the
				// empty catch, and the WindDirections value stays.
				direction = random.nextInt(3) - 1;
			}
		} catch (Exception exception) {

		}

		// step per iteration is half the configured power, rounded up; 0 and 1 pass through
		fallingspeed = sourcefallingspeed > 1 ? (sourcefallingspeed + 1) / 2 : sourcefallingspeed;
		// Power 4 gives a step of (4+1)/2 = 2, and power 3 also gives 2. Power 1 keeps a step of
		// 1, but render moves it only every second call, so that speed is halved too.
		windspeed = sourcewindspeed > 1 ? (sourcewindspeed + 1) / 2 : sourcewindspeed;

		// The Point is stored by reference, not copied.
		position = startPoint;
		spriteBitmap = bitmap;
		// Integer division drops the remainder: a 130-pixel strip with 4 frames gives 32-pixel
		// frames, and the last 2 pixels are never drawn.
		spriteWidth = bitmap.getWidth() / frames;
		spriteHeight = bitmap.getHeight();
	}

	/** The integer at index id of a string array; 0 when missing or not an integer, as in Background. */
	private static int setting(Context context, int array, int id) {
		try {
			return Integer.valueOf(context.getResources().getStringArray(array)[id]);
		} catch (Exception exception) {
			return 0;
		}
	}

	public void render(Canvas canvas, int offsetX) {
		// The old position is read here, and drawing below reads the position again through the
		// getters, so the sprite is drawn where it has just moved.
		int currentY = getYPos();
		int currentX = getXPos();

		// moveY gates the vertical (gravity) step and moveX the horizontal (wind) step.
		if (moveY && gravity != 0) {
			// With gravity 1 and a step of 2, y goes from 0 to 2. With gravity -1 the sprite moves
			// up by the same step.
			setYPos(currentY + (gravity > 0 ? fallingspeed : -fallingspeed));
		}
		if (moveX && direction != 0) {
			setXPos(currentX + (direction > 0 ? windspeed : -windspeed));
		}

		// The source rectangle selects one frame of the strip: frame 1 of a strip of two 1-pixel
		// frames is x 1 to 2.
		Rect source = new Rect(currentFrame * spriteWidth, 0, (currentFrame + 1)
				* spriteWidth, spriteHeight);
		// offsetX shifts only the drawing. The stored position stays unshifted.
		Rect destination = new Rect(getXPos() + offsetX, getYPos(), getXPos()
				+ offsetX + spriteWidth, getYPos() + spriteHeight);
		canvas.drawBitmap(spriteBitmap, source, destination, null);

		// each frame is shown for frameDelay renders (at least one), then the next one
		if (++frameTicks >= frameDelay) {
			frameTicks = 0;
			currentFrame = (currentFrame + 1) % frames;
		}

		// with a power of 1 the sprite moves only every second frame
		moveY = !(moveY && sourcefallingspeed == 1);
		moveX = !(moveX && sourcewindspeed == 1);
	}

	public int getId() {
		return this.id;
	}

	public int getYPos() {
		return this.position.y;
	}

	public int getXPos() {
		return this.position.x;
	}

	public void setYPos(int y) {
		this.position.y = y;
	}

	public void setXPos(int x) {
		this.position.x = x;
	}

	public int getWidth() {
		return this.spriteWidth;
	}

	public int getHeight() {
		return this.spriteHeight;
	}

	/**
	 * Returns the sign of gravity, -1, 0 or 1, not the step size.
	 */
	public int getGravity() {
		return this.gravity;
	}

	/**
	 * Returns the direction, which may have been randomized, not windspeed.
	 */
	public int getWind() {
		return this.direction;
	}
}
