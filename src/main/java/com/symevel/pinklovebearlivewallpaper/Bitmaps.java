package com.symevel.pinklovebearlivewallpaper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static bitmap lists rebuilt on each surface change. A list index matches the index used in the
 * SizeOfSprites, StaticBackgrounds and RepeatingBackgrounds arrays.
 */
public class Bitmaps {
	public static ArrayList<Bitmap> objects;
	public static ArrayList<Bitmap> bitmaps;

	private static BitmapFactory.Options options = new BitmapFactory.Options();
	private static BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

	public static void InitializeBitmaps(Context context, int screenHeight,
			int screenWidth) {
		options.inPurgeable = true; // make options - clear memory automatic
		bitmapOptions.inJustDecodeBounds = true; // only get bitmap options
													// without loading bitmap

		objects = new ArrayList<Bitmap>();
		// Both lists are replaced, not appended to, on every call.
		bitmaps = new ArrayList<Bitmap>();

		AssetManager assets = context.getAssets(); // asset manager for app
													// resources
		try {
			String[] LayersInAssets = assets.list(""); // list of resources in
														// app assets
			InputStream Layer; // input stream of the current asset
			int j = 0; // counter for sprites in assets
			// Assets are visited in the order assets.list returns them. j counts only "sprite"
			// names, so the Nth sprite asset takes the Nth SizeOfSprites entry. A name containing
			// both words lands in both lists.
			for (int h = 0; h < LayersInAssets.length; h++) {
				// for all resources is
				// checking if resource
				// name contains
				// "sprite",
				if (LayersInAssets[h].contains("sprite")) {

					// Example of the scaling below: outWidth 200, outHeight 100, screen height
					// 1000, size 15. Height is 1000*15/100 = 150 and width is 200*(15000/100)/100
					// = 300. The integer division happens before the width multiply.
					Layer = assets.open(LayersInAssets[h]); // open resource
															// stream
					BitmapFactory.decodeStream(Layer, null, bitmapOptions); // decode
																			// bitmap
																			// bounds
																			// only
					Layer.reset(); // rewind: the bounds decode read the stream

					// scale sprite to the configured percentage of screen
					// height, keeping its aspect ratio
					objects.add(Bitmap.createScaledBitmap(
							BitmapFactory.decodeStream(Layer, null, options),
							(bitmapOptions.outWidth
									* ((screenHeight * Integer
											.parseInt(context.getResources()
													.getStringArray(
															R.array.SizeOfSprites)[j])) / bitmapOptions.outHeight) / 100),
							(screenHeight * Integer.parseInt(context
									.getResources().getStringArray(
											R.array.SizeOfSprites)[j])) / 100,
							true));
					Layer.close();

					j++;

				}

			}

		} catch (IOException e) {
			// An IOException ends this loop; bitmaps already added stay in the list.
			e.printStackTrace();
		}

		try {
			String[] LayersInAssets = assets.list(""); // list of resources in
														// app assets
			InputStream Layer; // input stream of the current asset
			int i = 0; // counter for backgrounds in assets
			for (int h = 0; h < LayersInAssets.length; h++) {
				// for all resources is
				// checking if resource
				// name contains
				// "background",
				if (LayersInAssets[h].contains("background")) {

					Bitmap temp;
					Layer = assets.open(LayersInAssets[h]); // open resource
															// stream

					BitmapFactory.decodeStream(Layer, null, bitmapOptions); // decode
																			// bitmap
																			// bounds
																			// only
					Layer.reset(); // rewind: the bounds decode read the stream
					int width = bitmapOptions.outWidth;
					int height = bitmapOptions.outHeight;
					// Example: a 1000x1000 image gives a ratio of 1.0.
					float xyRatio = (float) width / height; // get xyRatio for
															// bitmap
					if (context.getResources().getStringArray(
							R.array.StaticBackgrounds)[i].equals("true")
							&& context.getResources().getStringArray(
									R.array.RepeatingBackgrounds)[i]
									.equals("false")) {
						temp = BitmapFactory.decodeStream(Layer, null, options);
						float xyScreen = (float) screenWidth / screenHeight;

						// Cover fit: a wider screen fits the width and overflows the height,
						// otherwise the height is fitted. Example: a 1080x1920 screen with ratio
						// 1.0 scales to 1920x1920, then crops from x=(1920-1080)/2=420.
						if (xyScreen > xyRatio) {
							temp = Bitmap.createScaledBitmap(temp, screenWidth,
									(int) (screenWidth / xyRatio), true);

						} else {
							temp = Bitmap.createScaledBitmap(temp,
									(int) (screenHeight * xyRatio),
									screenHeight, true);

						}

						// crop the centre of the scaled bitmap to the screen
						bitmaps.add(Bitmap.createBitmap(temp, (temp
								.getWidth() - screenWidth) / 2,
								(temp.getHeight() - screenHeight) / 2,
								screenWidth, screenHeight));

					} else {
						// Repeating or non-static backgrounds keep their full scaled width and are
						// not cropped.
						bitmaps.add(Bitmap.createScaledBitmap(
								BitmapFactory
										.decodeStream(Layer, null, options),
								(int) (screenHeight * xyRatio), screenHeight,
								true));
						// scaled to screen height for a "repeating"
						// background
					}
					Layer.close();
					// i counts only background assets and indexes the StaticBackgrounds and
					// RepeatingBackgrounds arrays.
					i++;

				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
