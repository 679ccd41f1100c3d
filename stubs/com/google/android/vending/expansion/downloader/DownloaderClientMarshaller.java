/*
 * Stand-in for the client marshaller of Google's expansion-file downloader library: it starts the
 * download service when the main expansion file is missing, and gives the client a stub that binds
 * the service and hands the service's state messages to the client on the main thread.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.File;

public class DownloaderClientMarshaller
{
    private static final String LOG_TAG = "DownloaderClient";

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static final String EXTRA_PENDING_INTENT = "EPI";

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException
    {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String mainFile = Helpers.generateSaveFileName(context,
                Helpers.getExpansionAPKFileName(context, true, versionCode));
        // Only the main file's presence decides here; the library's check also consults its
        // download records and can return LVL_CHECK_REQUIRED, which this stub never does.
        if (new File(mainFile).exists())
        {
            return NO_DOWNLOAD_REQUIRED;
        }
        Log.i(LOG_TAG, "No " + mainFile + ", starting " + serviceClass.getName());
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return DOWNLOAD_REQUIRED;
    }

    // The form the alarm receiver calls with the intent the alarm was set with
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException
    {
        PendingIntent pendingIntent = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService)
    {
        return new Stub(itf, downloaderService);
    }

    private static class Stub implements IStub
    {
        private final IDownloaderClient mItf;
        private final Class<?> mDownloaderServiceClass;

        private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only state changes reach the client; the library also forwards progress
                // messages, which are dropped here.
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                {
                    mItf.onDownloadStateChanged(msg.arg1);
                }
            }
        });

        private final ServiceConnection mConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // As Android does for a service that gives no binder, the client is not told
                if (service == null)
                {
                    Log.w(LOG_TAG, "Download service gave no binder");
                    return;
                }
                mItf.onServiceConnected(new Messenger(service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
        };

        Stub(IDownloaderClient itf, Class<?> downloaderService)
        {
            mItf = itf;
            mDownloaderServiceClass = downloaderService;
        }

        @Override
        public Messenger getMessenger()
        {
            return mMessenger;
        }

        @Override
        public void connect(Context c)
        {
            Log.i(LOG_TAG, "connect()");
            c.bindService(new Intent(c, mDownloaderServiceClass), mConnection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void disconnect(Context c)
        {
            Log.i(LOG_TAG, "disconnect()");
            // Unbinds even if connect never bound; Android then throws IllegalArgumentException,
            // whereas the library skips the call when unbound.
            c.unbindService(mConnection);
        }
    }
}
