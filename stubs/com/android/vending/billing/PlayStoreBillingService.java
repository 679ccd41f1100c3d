/*
 * Stand-in for the Play Store's billing service. Nothing is paid here: it knows no item details,
 * holds no purchases and refuses every buy intent with BILLING_UNAVAILABLE.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class PlayStoreBillingService extends IInAppBillingService.Stub
{
    private static final String LOG_TAG = "PlayStoreBilling";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        Log.i(LOG_TAG, "getSkuDetails(" + skusBundle.getStringArrayList("ITEM_ID_LIST") + ")");
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // The Play service returns a details entry for each valid requested product; this stub
        // always returns an empty list.
        result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Log.i(LOG_TAG, "getBuyIntent(" + sku + "): billing unavailable");
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        Log.i(LOG_TAG, "getPurchases(" + continuationToken + ")");
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        return result;
    }
}
