/*
 * Build-time switches for startup behaviour, features and where game resources come from, all
 * resolved as compile-time constants.
 */
package com.ixviro.core;

public class Settings
{
    public static final boolean START_WITH_SPLASH = true;
    public static final boolean IS_FULL_VERSION = true;
    public static final boolean USE_PROMOS = true;
    public static final boolean USE_PUSH_WOOSH = false;

    public static final boolean DOWNLOADER_UI_TEST_MODE = false;
    /**
     * Picks the EXTERNAL_PACKAGE_OBB resource container kind from Constants.ResourceTypes.
     */
    public static final Constants.ResourceTypes RESOURCE_CONTAINER_TYPE = Constants.ResourceTypes.EXTERNAL_PACKAGE_OBB;
    public static final Constants.DeviceProvider DEVICE_PROVIDER = Constants.DeviceProvider.GOOGLE;
}
