/*
 * Stand-in for the Cocos2d-x engine's activity (the game's engine is not rebuilt here). It keeps
 * the engine's Java members that the game's activity calls: the device provider, the resource
 * folder and file the game reads, free storage, the purchased flag and the cache folder. Each call
 * is logged.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.android.vending.expansion.downloader.Helpers;
import com.ixviro.core.Constants;
import com.ixviro.core.Settings;

import java.io.File;

public class Cocos2dxActivity extends Activity
{
    private static final String LOG_TAG = "Cocos2dxActivity";

    private static Context sContext;

    protected Constants.DeviceProvider mDeviceProvider = Settings.DEVICE_PROVIDER;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sContext = getApplicationContext();
    }

    public void setPackageName(String packageName)
    {
        Log.i(LOG_TAG, "setPackageName(" + packageName + ")");
    }

    // The folder the game reads its resources from: <external storage>/Android/obb/<package>/
    public String getMainResourcePath()
    {
        return Helpers.generateSaveFileName(this, "");
    }

    // The main expansion file, named as the downloader names it
    public String getMainResourceName()
    {
        int versionCode = 0;
        try
        {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(LOG_TAG, "No package info", e);
        }
        return Helpers.getExpansionAPKFileName(this, true, versionCode);
    }

    // Free megabytes on external or internal storage
    public long getFreeMemory(boolean external)
    {
        File path = external ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public void setGamePurchased()
    {
        Log.i(LOG_TAG, "setGamePurchased()");
    }

    public void deviceProviderError(String where, String method)
    {
        Log.e(LOG_TAG, "Unknown device provider in " + where + "." + method);
    }

    // Deletes the files in the app's cache folder
    public static void nativeClearCacheFolder()
    {
        File[] files = sContext.getCacheDir().listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                file.delete();
            }
        }
        Log.i(LOG_TAG, "nativeClearCacheFolder()");
    }
}
