/*
 * Handles the downloader's alarm broadcast by asking the expansion downloader library to start
 * CFGoogleDownloaderService if a download is still required.
 */
package com.ixviro.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Starts the download service again when its alarm goes off.
 */
public class CFGoogleAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, CFGoogleDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A failed package lookup is only printed, and no service is started.
			e.printStackTrace();
		}
	}
}
