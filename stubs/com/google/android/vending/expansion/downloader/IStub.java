/*
 * Stand-in for the client stub of Google's expansion-file downloader library: it binds the
 * download service and receives its messages.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
