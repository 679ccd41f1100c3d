/*
 * Stand-in for the helpers of Google's expansion-file downloader library: expansion file names
 * and paths, the size check, the state texts and the readable progress figures.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.welberex.tomi3.full.R;

import java.io.File;
import java.util.Locale;

public class Helpers
{
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName)
    {
        return Environment.getExternalStorageDirectory() + Constants.EXP_PATH + c.getPackageName()
                + File.separator + fileName;
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
    {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists())
        {
            if (file.length() == fileSize)
            {
                return true;
            }
            if (deleteFileOnMismatch)
            {
                file.delete();
            }
        }
        return false;
    }

    public static int getDownloaderStringResourceIDFromState(int state)
    {
        switch (state)
        {
            case IDownloaderClient.STATE_IDLE:
                return R.string.state_idle;
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.state_fetching_url;
            case IDownloaderClient.STATE_CONNECTING:
                return R.string.state_connecting;
            case IDownloaderClient.STATE_DOWNLOADING:
                return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED:
                return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
                return R.string.state_paused_network_unavailable;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return R.string.state_paused_by_request;
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
                return R.string.state_paused_wifi_disabled;
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
                return R.string.state_paused_wifi_unavailable;
            case IDownloaderClient.STATE_PAUSED_ROAMING:
                return R.string.state_paused_roaming;
            case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
                return R.string.state_paused_network_setup_failure;
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return R.string.state_paused_sdcard_unavailable;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return R.string.state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
                return R.string.state_failed_sdcard_full;
            case IDownloaderClient.STATE_FAILED_CANCELED:
                return R.string.state_failed_cancelled;
            case IDownloaderClient.STATE_FAILED:
                return R.string.state_failed;
            default:
                return R.string.state_unknown;
        }
    }

    // Kilobytes per second from bytes per millisecond
    public static String getSpeedString(float bytesPerMillisecond)
    {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    // Minutes and seconds
    public static String getTimeRemaining(long durationInMilliseconds)
    {
        // Unlike the library, which switches to hours and minutes past one hour, this stub never
        // shows hours: 3,725,000 ms gives 3725 s and prints "62:05".
        long seconds = durationInMilliseconds / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal)
    {
        // The library picks bytes, KB or MB to suit each size; this stub always prints MB, so 512
        // bytes shows as "0.00MB".
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / (1024.0 * 1024.0),
                overallTotal / (1024.0 * 1024.0));
    }
}
