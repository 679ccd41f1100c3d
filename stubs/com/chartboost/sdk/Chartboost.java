/*
 * Stand-in for the Chartboost interstitial ad SDK: one shared instance whose calls are logged;
 * no ad is fetched or shown.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost
{
    private static final String LOG_TAG = "Chartboost";

    private static final Chartboost sSharedChartboost = new Chartboost();

    public static Chartboost sharedChartboost()
    {
        return sSharedChartboost;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
    {
        // appId, appSignature and delegate are ignored; only the activity's class name is logged.
        Log.i(LOG_TAG, "onCreate(" + activity.getClass().getSimpleName() + ")");
    }

    public void startSession()
    {
        Log.i(LOG_TAG, "startSession()");
    }

    public void onStart(Activity activity)
    {
        Log.i(LOG_TAG, "onStart()");
    }

    public void onStop(Activity activity)
    {
        Log.i(LOG_TAG, "onStop()");
    }

    public void showInterstitial()
    {
        Log.i(LOG_TAG, "showInterstitial()");
    }

    public void showInterstitial(String location)
    {
        Log.i(LOG_TAG, "showInterstitial(" + location + ")");
    }
}
