/*
 * Compile-time configuration shared by the app's Java side: the package used for resource lookups,
 * downloader effect switches, cache placement, resource container kinds, download-screen text
 * scaling and splash settings. Every member is a static constant or enum, so reading it needs no
 * instance or setup.
 */
package com.ixviro.core;

public class Constants
{
    /**
     * Every lookup of a resource by name passes this as the package argument to getIdentifier,
     * so resources resolve only when it matches the package that holds them; a mismatch yields
     * identifier 0.
     */
    public static final String PACKAGE_NAME = "com.welberex.tomi3.full";

    public enum DeviceProvider { AMAZON, GOOGLE}; // 0 ; 1
    public static final int PLAYERS_NAMES_LENGTH = 10;

    public static final boolean DOWNLOADER_SOUND_EFFECTS = true;
    public static final int DOWNLOADER_SOUNDS_COUNT = 3;
    public static final String DOWNLOADER_SOUND_EFFECT_MASK = "snd_download_";
    public static final boolean DOWNLOADER_ANIMATION_EFFECTS = true;
    public static final boolean DOWNLOADER_ANIMATION_ONCE = false;

    public static final boolean CACHE_ON_EXTERNAL = false;
    public static final long SPACE_NEED_FOR_CACHE = 0;
    public static final String CRP_FILE_NAME = "resources.crp";

    public enum ResourceTypes { INTERNAL_APK, EXTERNAL_PACKAGE, EXTERNAL_FOLDER, EXTERNAL_PACKAGE_OBB }; // 0; 1; 2; 3

    public static final float DOWNLOAD_FRACTION_TEXT_SIZE_MULTIPLIER = 2.0f;
    public static final float DOWNLOAD_PERCENT_TEXT_SIZE_MULTIPLIER = 3.0f;
    public static final float DOWNLOAD_SPEED_TEXT_SIZE_MULTIPLIER = 2.0f;
    public static final float DOWNLOAD_TIME_TEXT_SIZE_MULTIPLIER = 2.0f;
    public static final float DOWNLOAD_STATUS_TEXT_SIZE_MULTIPLIER = 3.5f;
    public static final float DOWNLOAD_CANCEL_TEXT_SIZE_MULTIPLIER = 3.0f;

    public static final int SPLASH_SCREENS_COUNT = 2;
    /**
     * With SPLASH_SCREENS_COUNT at 2, the splash sequence lasts 2 × 4000 = 8000 in this constant's
     * unit.
     */
    public static final int EACH_SPLASH_TIME = 4000;

    public static final int SCREEN_SHOTS_COUNT = 0;
}
