/*
 * Static entry points that let the game reach promotions, analytics, rating, gallery saving and
 * in-app billing. Every member is static, and the helper fields must be assigned before any method
 * that uses them runs. The billing ServiceConnection stores the bound service and the connected
 * flag, then at once asks getFullGamePrice for the item price and splits it into an amount and a
 * currency code. getFullGamePrice and isGameAlreadyPurchased return "" or false until that
 * connection exists. Resource lookups go through getIdentifierFromR, which resolves names against
 * Constants.PACKAGE_NAME using mMiscHelper's context.
 */
package com.ixviro.misc;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.welberex.moregames.api.LaunchEnum;
import com.welberex.moregames.api.NewContnentHelper;
import com.android.vending.billing.IInAppBillingService;
import com.arellomobile.android.push.PushManager;
import com.chartboost.sdk.Chartboost;
import com.ixviro.core.Constants;
import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CFPromos {
	// =========================================================
	// Constants
	// =========================================================
	
	private static final String LOG_TAG = "TOMI_2_Promos";
	
	// =========================================================
	// Add-ons native bridge
	// =========================================================
	
	public static native void nativeSetVariable(String name, String value);
	public static native boolean nativeBackKeyAction();
	
	// =========================================================
	// System objects
	// =========================================================
	
	public static Constants.DeviceProvider mDeviceProvider;
	
	// =========================================================
	// Object fields
	// =========================================================
	public static CFStaticHelper mAmazonGamesHelper;
	public static NewContnentHelper mMoreGamesHelper;
	public static ContentResolver mContentResolver;
	public static CFStaticHelper mNewsletterHelper;
	public static CFDialog mRateDialogHelper;
	public static CFStaticHelper mMiscHelper;
	public static Chartboost mChartBoost;
	public static PushManager mPushManager;
	public static CFUnlockResponseListener mSponsorPayListener = new CFUnlockResponseListener();	
	
	public static IInAppBillingService mInAppService = null;
	public static String mFullGamePrice = "";
	/**
	 * Default currency, kept whenever the store price cannot be split or contains "$".
	 */
	public static String mCurrencyCode = "USD";
	public static boolean mInAppConnected = false;
	public static ServiceConnection mInAppServiceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name,  IBinder service) {
			mInAppService = IInAppBillingService.Stub.asInterface(service);
			mInAppConnected = true;
			
			String strPrice = getFullGamePrice();
			
			// Price and currency are separated by a non-breaking space (U+00A0)
			int whiteSpacePos = strPrice.indexOf(Character.toChars(160)[0]);
			if ((strPrice.length() > 0) && (whiteSpacePos > 0)) {
				mFullGamePrice = strPrice.substring(0, whiteSpacePos);
				mFullGamePrice.trim();
				
				// Dollar-priced strings keep the default "USD", so only other currencies take the
				// text after the space.
				if (!strPrice.contains("$")) {
					mCurrencyCode = strPrice.substring(whiteSpacePos + 1);
				} 
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing both fields makes the billing queries return their empty defaults from now
			// on.
			mInAppService = null;
			mInAppConnected = false;
		}		
	};
	
	// =========================================================
	// Methods
	// =========================================================
	
	public static void callMoreGames() {
		FlurryAgent.logEvent("MoreGames_Tap");
		
		// Provider values other than these two log the event but open nothing.
		if (mDeviceProvider == Constants.DeviceProvider.AMAZON) {
			mAmazonGamesHelper.openURL();
		} else if (mDeviceProvider == Constants.DeviceProvider.GOOGLE) {
			mMoreGamesHelper.startMoreGamesModule(LaunchEnum.DEFAULT);
		}
	}
	
	public static void callNewsletter() {
		FlurryAgent.logEvent("Subscribe_Tap");
		mNewsletterHelper.startSubscriberActivity();
	}
	
	public static void sendFlurryEvent(String strEventName) {
		FlurryAgent.logEvent(strEventName);
	}
	
	/**
	 * A new dialog is built on every call from mRateDialogHelper's context and parameter, so that
	 * helper must be assigned first.
	 */
	public static void showRateDialog() {	
		CFDialog rateDialog = 
			new CFDialog(mRateDialogHelper.mContext, mRateDialogHelper.mStrParam);
		rateDialog.rateAppDialog();
	}
	
	public static void openRatePage() {
		mRateDialogHelper.openURL(mRateDialogHelper.mStrParam);
	}
	
	/**
	 * Set on the first "Main menu" request, and nothing shown here clears it.
	 */
	public static boolean mainMenuChartBoosted = false;
	
	/**
	 * location must not be null. A non-empty location is passed through, and "Main menu" (compared
	 * case-insensitively) is shown at most once while the flag stays set. An empty string falls
	 * through to the default interstitial.
	 */
	public static void showChartBoost(String location) {
		if (location.length() > 0) {
			if (location.compareToIgnoreCase("Main menu") == 0) {
				if (mainMenuChartBoosted) return; 
				else mainMenuChartBoosted = true;
			}
			
			mChartBoost.showInterstitial(location);
			return;
		} 
		
		mChartBoost.showInterstitial();
	}
	
	public static boolean saveImageToGallery(String imagePath) {
		// Starts as true and is turned false only by a null insert result or a missing file.
		boolean isSaved = true;	
		
		// Construct parameters
		String title = mMiscHelper.mContext.getApplicationContext().
							getString(getIdentifierFromR("string", "app_name")) +
						imagePath.substring(imagePath.lastIndexOf("/") + 1, 
											imagePath.lastIndexOf("."));
		String desc = mMiscHelper.mContext.getApplicationContext().
						getString(getIdentifierFromR("string", "wallpaper_title"));
		
		// Save image to gallery
		try {
			// insertImage returns null when the store could not create the entry, which is
			// reported as not saved.
			if (MediaStore.Images.Media.insertImage(mContentResolver, imagePath, title, desc) == null)
				isSaved = false;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, "ERROR: can't find image file in '" + imagePath + "' for save in the Gallery");
			isSaved = false;
		}
		
		return isSaved;
	}
	
	public static void showPurchaseDialog(String PurchaseTitle) {
		CFDialog purchaseDialog = 
				new CFDialog(mMiscHelper.mContext, PurchaseTitle);
			purchaseDialog.purchaseDialog();
	}
	
	public static void showSponsorPay(String strParams) {
		CFDialog sponsorPayDialog = new CFDialog(mMiscHelper.mContext);
		sponsorPayDialog.showUnlockOfferWall(strParams);		
	}
	
	public static void setSPItemsLocks() {
		mSponsorPayListener.setItemsLocks();
	}
		
	/**
	 * Asks billing API version 3 for details of the single item named by the google_inapp_item_id
	 * string. It returns the price of the first DETAILS_LIST entry whose productId matches and
	 * also caches it in mFullGamePrice. A nonzero response, no match, a RemoteException or a JSON
	 * error logs and returns "".
	 */
	public static String getFullGamePrice() {
		String retVal = "";
		
		if ( (mInAppService == null) || !mInAppConnected ) return retVal;
		
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(mMiscHelper.mContext.getString(getIdentifierFromR("string", "google_inapp_item_id")));
		
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		
		try {
			Bundle skuDetails = mInAppService.getSkuDetails(3, mMiscHelper.mContext.getPackageName(), "inapp", querySkus);
			
			int response = skuDetails.getInt("RESPONSE_CODE");
			// 0 is the billing success code; any other code skips straight to the error log.
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				
				Iterator<String> it = responseList.iterator();
				
				while (it.hasNext()) {
					String curResponse = it.next();
					
					JSONObject curObj = new JSONObject(curResponse);
					String curSKU = curObj.getString("productId");
					String price = curObj.getString("price");
					
					// The response is checked against the requested id again, since only that
					// entry's price is wanted.
					if (curSKU.equals(mMiscHelper.mContext.getString(getIdentifierFromR("string", "google_inapp_item_id")))) {
						mFullGamePrice = price;
						return mFullGamePrice;
					}
				}
				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e(LOG_TAG, "Can't get Google InApp item price!");
		
		return retVal;
	}
	
	/**
	 * Returns true only if the owned "inapp" items include google_inapp_item_id. It returns false
	 * when the service is not connected, when a request fails, or when the first response code is
	 * nonzero.
	 */
	public static boolean isGameAlreadyPurchased() {
		boolean retVal = false;
		
		if ( (mInAppService == null) || !mInAppConnected ) return retVal;
		
		try {
			Bundle ownedItems = mInAppService.getPurchases(3, mMiscHelper.mContext.getPackageName(), "inapp", null);
			
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response == 0) {
				ArrayList<String> ownedSkus =
						ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				
				String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				
				// Only one continuation page is fetched. If that request succeeds, its list is the
				// one checked; otherwise the first page's list is kept.
				if (continuationToken != null) {
					ownedItems = mInAppService.getPurchases(3, mMiscHelper.mContext.getPackageName(), "inapp", continuationToken);
					response = ownedItems.getInt("RESPONSE_CODE");
					if (response == 0) {
						ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					}
				}
				
				if (ownedSkus.contains(mMiscHelper.mContext.getString(getIdentifierFromR("string", "google_inapp_item_id")))) {
					retVal = true;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	// =========================================================
	// Utils
	// =========================================================
	
	public static int getIdentifierFromR(String group, String value) {
		return mMiscHelper.mContext.getResources().
				getIdentifier(value, group, Constants.PACKAGE_NAME);
	}

}
