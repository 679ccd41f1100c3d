/*
 * Stand-in for the Flurry analytics SDK: sessions and events are logged, nothing is sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent
{
    private static final String LOG_TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey)
    {
        Log.i(LOG_TAG, "onStartSession(" + context.getClass().getSimpleName() + ")");
    }

    public static void onEndSession(Context context)
    {
        Log.i(LOG_TAG, "onEndSession(" + context.getClass().getSimpleName() + ")");
    }

    public static void logEvent(String eventId)
    {
        Log.i(LOG_TAG, "logEvent(" + eventId + ")");
    }
}
