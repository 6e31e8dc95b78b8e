package com.symevel.pinklovebearlivewallpaper;

/* Automatically generated source. Do not modify. */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
