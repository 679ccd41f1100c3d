/*
 * Stand-in for the service marshaller of Google's expansion-file downloader library: a proxy that
 * sends each client request to the download service's messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller
{
    private static final String LOG_TAG = "DownloaderService";

    public static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 4;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    public static IDownloaderService CreateProxy(Messenger msg)
    {
        return new Proxy(msg);
    }

    private static class Proxy implements IDownloaderService
    {
        private final Messenger mMessenger;

        Proxy(Messenger msg)
        {
            mMessenger = msg;
        }

        /**
         * Unlike the library's proxy, which packs the flags and the client messenger into the
         * message's Bundle, this stub puts the flags in arg1 and the messenger in replyTo, so only
         * a service reading those fields, like this stub's DownloaderService, understands them.
         */
        private void send(int what, int arg, Messenger replyTo)
        {
            Message m = Message.obtain(null, what, arg, 0);
            m.replyTo = replyTo;
            try
            {
                mMessenger.send(m);
            }
            catch (RemoteException e)
            {
                Log.e(LOG_TAG, "Download service is gone", e);
            }
        }

        @Override
        public void requestAbortDownload()
        {
            send(MSG_REQUEST_ABORT_DOWNLOAD, 0, null);
        }

        @Override
        public void requestPauseDownload()
        {
            send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
        }

        @Override
        public void requestContinueDownload()
        {
            send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
        }

        @Override
        public void setDownloadFlags(int flags)
        {
            send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
        }

        @Override
        public void onClientUpdated(Messenger clientMessenger)
        {
            send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
        }
    }
}
