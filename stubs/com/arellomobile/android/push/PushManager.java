/*
 * Stand-in for the Pushwoosh push SDK: tags are logged, not sent, and the callback is told that
 * the request started and succeeded with no tag skipped.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

import com.arellomobile.android.push.tags.SendPushTagsCallBack;

import java.util.HashMap;
import java.util.Map;

public class PushManager
{
    private static final String LOG_TAG = "PushManager";

    public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callBack)
    {
        callBack.taskStarted();
        Log.i(LOG_TAG, "sendTags(" + tags + ")");
        callBack.onSentTagsSuccess(new HashMap<String, String>());
    }
}
