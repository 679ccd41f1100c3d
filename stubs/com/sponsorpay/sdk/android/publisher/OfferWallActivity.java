/*
 * Stand-in for the SponsorPay offer wall screen: it shows which item it was opened for.
 */
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class OfferWallActivity extends Activity
{
    public static final String EXTRA_UNLOCK_ITEM_ID = "UNLOCK_ITEM_ID";
    public static final String EXTRA_UNLOCK_ITEM_NAME = "UNLOCK_ITEM_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String itemId = getIntent().getStringExtra(EXTRA_UNLOCK_ITEM_ID);
        Log.i("OfferWallActivity", "Offer wall for " + itemId);
        // Only this text line is shown, unlike the SDK's offer wall, which lists offers that
        // unlock the item.
        TextView text = new TextView(this);
        text.setText("Offer wall: " + getIntent().getStringExtra(EXTRA_UNLOCK_ITEM_NAME) + " (" + itemId + ")");
        setContentView(text);
    }
}
