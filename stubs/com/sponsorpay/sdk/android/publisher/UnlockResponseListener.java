/*
 * Stand-in for the SponsorPay SDK's listener of the unlock items status: item id to unlocked.
 */
package com.sponsorpay.sdk.android.publisher;

import java.util.Map;

public interface UnlockResponseListener
{
    void onUnlockItemsStatusReceived(Map<String, Boolean> itemsStatus);
}
