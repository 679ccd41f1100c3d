/*
 * Stand-in for the SponsorPay publisher SDK. With no offer server the unlock items status holds
 * no items; the offer wall is the stand-in OfferWallActivity.
 */
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;

public class SponsorPayPublisher
{
    private static final String LOG_TAG = "SponsorPayPublisher";

    public static void requestUnlockItemsStatus(Context context, UnlockResponseListener listener)
    {
        Log.i(LOG_TAG, "requestUnlockItemsStatus(): no offer server, no items");
        listener.onUnlockItemsStatusReceived(new LinkedHashMap<String, Boolean>());
    }

    public static Intent getIntentForUnlockOfferWallActivity(Context context, String unlockItemId, String unlockItemName)
    {
        Intent intent = new Intent(context, OfferWallActivity.class);
        intent.putExtra(OfferWallActivity.EXTRA_UNLOCK_ITEM_ID, unlockItemId);
        intent.putExtra(OfferWallActivity.EXTRA_UNLOCK_ITEM_NAME, unlockItemName);
        return intent;
    }
}
