/*
 * An empty holder: its constructor drops the given context, and it keeps no state.
 */
package com.symevel.pinklovebearlivewallpaper;

import android.content.Context;

/**
 * Made by LiveWallpaperService.Initialize with the application context; nothing asks it anything.
 */
public class ConnectionDetector {

	public ConnectionDetector(Context context) {
	}
}
