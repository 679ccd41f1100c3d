/*
 * Stand-in for the more-games module's helper. Without the promo server it reports no new
 * content, and the module's screen is the stand-in MoreGamesActivity.
 */
package com.welberex.moregames.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class NewContnentHelper
{
    private static final String LOG_TAG = "NewContnentHelper";

    private final Activity mActivity;

    public NewContnentHelper(Activity activity)
    {
        mActivity = activity;
    }

    public void getModuleUpdates(MoreGamesAction action)
    {
        Log.i(LOG_TAG, "getModuleUpdates(): no promo server, no new content");
        action.processNewData(0, 0);
    }

    public void startMoreGamesModule(LaunchEnum launchMode)
    {
        Log.i(LOG_TAG, "startMoreGamesModule(" + launchMode + ")");
        mActivity.startActivity(new Intent(mActivity, MoreGamesActivity.class));
    }

    public void stopServiceConnection()
    {
        Log.i(LOG_TAG, "stopServiceConnection()");
    }
}
