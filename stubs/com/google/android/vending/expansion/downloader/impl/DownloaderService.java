/*
 * Stand-in for the download service of Google's expansion-file downloader library. It answers the
 * client's requests through its messenger and downloads nothing: its licence check stands in for
 * the licence server and always refuses, so a start or a resume reports STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
    private static final String LOG_TAG = "DownloaderService";

    private Messenger mClientMessenger;
    private int mState; // 0 until the service is started

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClientMessenger = msg.replyTo;
                    if (mState != 0)
                    {
                        setState(mState);
                    }
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicense();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                    setState(IDownloaderClient.STATE_FAILED_CANCELED);
                    stopSelf();
                    break;
                // The flags are read from arg1, as this stub's proxy sends them, and are only
                // logged; the library's service reads them from the message's Bundle and stores
                // them.
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    Log.i(LOG_TAG, "Download flags: " + msg.arg1);
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent)
    {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        checkLicense();
        return START_NOT_STICKY;
    }

    // The licence server's stand-in: every check is refused
    private void checkLicense()
    {
        Log.i(LOG_TAG, "Licence check with a key of " + getPublicKey().length() + " characters: refused");
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int state)
    {
        mState = state;
        if (mClientMessenger != null)
        {
            try
            {
                // The state goes in arg1, unlike the library, which carries it in the message's
                // Bundle, so only a client that reads arg1 sees it.
                mClientMessenger.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            }
            catch (RemoteException e)
            {
                Log.e(LOG_TAG, "Client is gone", e);
            }
        }
    }
}
