/*
 * Stand-in for the SponsorPay SDK's start call: it is logged, no session is opened.
 */
package com.sponsorpay.sdk.android;

import android.content.Context;
import android.util.Log;

public class SponsorPay
{
    private static final String LOG_TAG = "SponsorPay";

    public static void start(String appId, String userId, String securityToken, Context context)
    {
        Log.i(LOG_TAG, "start(" + appId + ")");
    }
}
