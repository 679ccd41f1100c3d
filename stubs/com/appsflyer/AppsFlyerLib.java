/*
 * Stand-in for the AppsFlyer attribution SDK: tracking calls are logged, nothing is sent.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib
{
    private static final String LOG_TAG = "AppsFlyerLib";

    public static void setAppsFlyerKey(String key)
    {
        Log.i(LOG_TAG, "setAppsFlyerKey()");
    }

    public static void sendTracking(Context context)
    {
        Log.i(LOG_TAG, "sendTracking()");
    }

    public static void setCurrencyCode(String currencyCode)
    {
        Log.i(LOG_TAG, "setCurrencyCode(" + currencyCode + ")");
    }

    public static void sendTrackingWithEvent(Context context, String appId, String eventName, String eventValue)
    {
        // Logs event name and value only; context and appId are ignored.
        Log.i(LOG_TAG, "sendTrackingWithEvent(" + eventName + ", " + eventValue + ")");
    }
}
