package com.ixviro.misc;

import com.sponsorpay.sdk.android.publisher.UnlockResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the last unlock items status that SponsorPay gave (item id to unlocked) and hands it to
 * the game.
 */
public class CFUnlockResponseListener implements UnlockResponseListener
{
	private Map<String, Boolean> mItemsStatus = new LinkedHashMap<String, Boolean>();

	@Override
	public void onUnlockItemsStatusReceived(Map<String, Boolean> itemsStatus)
	{
		mItemsStatus = itemsStatus;
	}

	// The first item still locked, or null
	public String getNextLockedItemID()
	{
		for (Map.Entry<String, Boolean> item : mItemsStatus.entrySet())
		{
			if (!item.getValue()) return item.getKey();
		}
		return null;
	}

	public void setItemsLocks()
	{
		for (Map.Entry<String, Boolean> item : mItemsStatus.entrySet())
		{
			CFPromos.nativeSetVariable(item.getKey(), String.valueOf(item.getValue()));
		}
	}
}
