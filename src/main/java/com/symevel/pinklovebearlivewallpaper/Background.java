package com.symevel.pinklovebearlivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * One scrolling background layer. Its wind and gravity settings are read from resource arrays at
 * index id, and it is drawn with an extra copy behind its direction of travel.
 */
public class Background {
	
	private int direction = 0; // -1 - wind direction left; 0 - no wind; 1 -
								// wind direction right
	private int fallingspeed = 0;
	private int gravity = 0; // -1- gravity direction up; 0 - no gravity; 1 -
								// gravity direction down
	private int windspeed = 0;
	private int backgroundWidth = 0;
	private int backgroundHeight = 0;

	private Point position; // current position of background

	private int id; // id of background

	private Bitmap spriteBitmap; // the background bitmap

	private Rect drawRect;

	private boolean moveY = true;
	private boolean moveX = true;

	private int sourcefallingspeed = 0;
	private int sourcewindspeed = 0;

	public Background(Context context, int id, Bitmap backgroundBitmap,
			Point startPoint) {
		this.id = id; // assign id

		// A missing entry or a non-integer entry is swallowed here and leaves 0, which means no
		// movement. The same holds for the three reads below.
		try {
			sourcefallingspeed = Integer.valueOf(context.getResources()
					.getStringArray(R.array.BackGravityPowers)[id]);
		} catch (Exception exception) {

		}

		// Example: a power of 5 gives a step of 3 and a power of 4 gives 2. Powers 0 and 1 pass
		// through unchanged, and render throttles 1 to every second frame.
		if (sourcefallingspeed > 1) { // step per iteration is half the
										// configured power, rounded up
			fallingspeed = (sourcefallingspeed % 2 == 0) ? // if even
					sourcefallingspeed / 2
					: sourcefallingspeed / 2 + 1;// if odd
		} else {
			fallingspeed = sourcefallingspeed;
		}

		try {

			direction = Integer.valueOf(context.getResources()
					.getStringArray(R.array.BackWindDirections)[id]);
		} catch (Exception exception) {

		}

		try {

			sourcewindspeed = Integer.valueOf(context.getResources()
					.getStringArray(R.array.BackWindPowers)[id]);
		} catch (Exception exception) {

		}

		if (sourcewindspeed > 1) { // step per iteration is half the
									// configured power, rounded up
			windspeed = (sourcewindspeed % 2 == 0) ? // if even
					sourcewindspeed / 2
					: sourcewindspeed / 2 + 1;// if odd
		} else {
			windspeed = sourcewindspeed;
		}

		try {

			gravity = Integer.valueOf(context.getResources()
					.getStringArray(R.array.BackGravityDirections)[id]);
		} catch (Exception exception) {

		}

		// The Point is kept as given, so setXPos and setYPos change the caller's object.
		position = startPoint;

		spriteBitmap = backgroundBitmap;

		backgroundHeight = backgroundBitmap.getHeight();

		backgroundWidth = backgroundBitmap.getWidth();

		drawRect = new Rect(0, 0, backgroundWidth, backgroundHeight);
	}

	public void render(Canvas canvas, int offsetX, int displayWidth,
			int displayHeight) {
		// Snapping an axis back to 0 after it drifts more than one tile keeps the offset small enough
		// for the single extra copy drawn below to fill the gap.
		if (getXPos() > backgroundWidth || getXPos() < -backgroundWidth) {
			setXPos(0);
		}
		if (getYPos() > backgroundHeight || getYPos() < -backgroundHeight) {
			setYPos(0);
		}

		// Both steps start from the position read before either update.
		int currentY = getYPos();
		int currentX = getXPos();

		if (moveY) {
			if (gravity > 0) {
				setYPos(currentY + fallingspeed);
			} else {
				if (gravity < 0) {
					setYPos(currentY - fallingspeed);
				}
			}
		}

		if (moveX) {
			if (direction > 0) {
				setXPos(currentX + windspeed);
			} else {
				if (direction < 0) {
					setXPos(currentX - windspeed);
				}
			}
		}

		// The source rect always covers the whole bitmap.
		drawRect.left = 0;
		drawRect.right = backgroundWidth;
		// destination rect for current background on screen
		Rect destRect = new Rect(getXPos() + offsetX, getYPos(), getXPos()
				+ backgroundWidth + offsetX, getYPos() + backgroundHeight);
		canvas.drawBitmap(spriteBitmap, drawRect, destRect, null); // draw
																	// current
																	// background
		// on screen

		if (direction > 0) {
			// When moving right, a copy one width to the left fills the space the tile leaves
			// behind.
			Rect subDestRect = new Rect(getXPos() - backgroundWidth + offsetX,
					getYPos(), getXPos() + offsetX, getYPos() + backgroundHeight);
			canvas.drawBitmap(spriteBitmap, drawRect, subDestRect, null); // draw
																			// previous
																			// background
			// on screen
		}
		if (direction < 0) {
			Rect subDestRect = new Rect(getXPos() + backgroundWidth + offsetX,
					getYPos(), getXPos() + backgroundWidth * 2 + offsetX,
					getYPos() + backgroundHeight);
			canvas.drawBitmap(spriteBitmap, drawRect, subDestRect, null); // draw
																			// next
																			// background
			// on screen
		}
		// When falling, a copy one height above fills the space vacated at the top.
		if (gravity > 0) {
			Rect subDestRect = new Rect(getXPos() + offsetX, getYPos()
					- backgroundHeight, getXPos() + backgroundWidth + offsetX,
					getYPos());
			canvas.drawBitmap(spriteBitmap, drawRect, subDestRect, null); // draw
																			// previous
																			// background
			// on screen
		}
		if (gravity < 0) {
			Rect subDestRect = new Rect(getXPos() + offsetX, getYPos()
					+ backgroundHeight, getXPos() + backgroundWidth + offsetX,
					getYPos() + backgroundHeight * 2);
			canvas.drawBitmap(spriteBitmap, drawRect, subDestRect, null); // draw
																			// next
																			// background
			// on screen
		}

		// with a power of 1 the background moves only every second frame
		if (moveY && sourcefallingspeed == 1) {
			// With a power of 1, moveY alternates each frame, so the one-pixel step applies every
			// other frame. Any other power keeps it true.
			moveY = false;
		} else {
			moveY = true;
		}

		if (moveX && sourcewindspeed == 1) {
			moveX = false;
		} else {
			moveX = true;
		}
	}

	public int getId() {
		return this.id;
	} // get id of background

	public Point getPosition() {
		return this.position;
	} // get position of background

	public void setPosition(Point position) {
		this.position = position;
	} // set position of background

	public int getYPos() {
		return this.position.y;
	} // get Y-coordinate

	public int getXPos() {
		return this.position.x;
	} // get X-coordinate

	public void setYPos(int y) {
		this.position.y = y;
	} // set Y-coordinate

	public void setXPos(int x) {
		this.position.x = x;
	} // set X-Coordinate

	public int getWidth() {
		return this.backgroundWidth;
	} // get background width

	public int getHeight() {
		return this.backgroundHeight;
	} // get background height

	public int getGravity() {
		return this.gravity;
	} // get background gravity
}
