package com.symevel.pinklovebearlivewallpaper;

/* Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * The permission name this package uses for receiving C2D messages.
     */
    public static final class permission {
        public final static String C2D_MESSAGE="com.symevel.pinklovebearlivewallpaper.permission.C2D_MESSAGE";
    }
}
