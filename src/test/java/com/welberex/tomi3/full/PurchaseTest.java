/*
 * Drives the game's purchase dialog, billing and offer-wall code in Robolectric against in-process
 * billing binders. Every test first calls gameStart, which hands Host an empty expansion file and
 * a store: PlayStoreBillingService refuses each buy and owns nothing, while PaidStore prices
 * full_game and can own it across paged purchase lists. Results are read from static fields of
 * CFPromos, from Robolectric shadows of toasts, dialogs and activities, from log lines checked
 * with Host.logged, and from the call list in NativeShadows.calls.
 */
package com.welberex.tomi3.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.PlayStoreBillingService;
import com.ixviro.misc.CFPromos;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(AppTestRunner.class)
public class PurchaseTest
{
    /** A store where the game is for sale at a price, and owned on the last page of purchases. */
    static class PaidStore extends IInAppBillingService.Stub
    {
        final String price;
        /**
         * Each inner array is one page of owned product ids. getPurchases needs at least one page:
         * with none, ownedPages[0] throws ArrayIndexOutOfBoundsException.
         */
        final String[][] ownedPages;

        /**
         * Varargs, so PaidStore(price) owns nothing, while PaidStore(price, {"other"},
         * {"full_game"}) spreads the purchases over two pages.
         */
        PaidStore(String price, String[]... ownedPages)
        {
            this.price = price;
            this.ownedPages = ownedPages;
        }

        /**
         * No RESPONSE_CODE is put in any of these bundles; a Bundle reads a missing int key as 0,
         * the value PlayStoreBillingService uses for OK.
         */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus)
        {
            Bundle result = new Bundle();
            // The requested skus are ignored and an unrelated product is listed first, so
            // full_game is never at index 0.
            result.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList(
                    "{\"productId\":\"other\",\"price\":\"1\"}", "{\"productId\":\"full_game\",\"price\":\"" + price + "\"}")));
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
        {
            Bundle result = new Bundle();
            // Apps targeting Android 12 or later must name a mutability flag when creating a
            // PendingIntent. The bare action is enough because the test only reads the request
            // code.
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token)
        {
            // A null token means the first page; otherwise the token is the index this method
            // handed out. With pages {other},{full_game}, the first call gives other and token
            // "1", and the call with "1" gives full_game and no token.
            int page = (token == null) ? 0 : Integer.parseInt(token);
            Bundle result = new Bundle();
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList(ownedPages[page])));
            // The token is set only while later pages remain, so its absence ends the paging.
            if (page + 1 < ownedPages.length)
            {
                result.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(page + 1));
            }
            return result;
        }
    }

    /**
     * Opens the purchase dialog for an item and returns the newest dialog Robolectric saw.
     * Asserting isShowing makes a failed open fail here rather than at a later step.
     */
    private static Dialog purchaseDialog(String item)
    {
        CFPromos.showPurchaseDialog(item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Every test starts here. Host.start gets true; StartTest passes false to reach the storage
     * error dialog. Calling it again within one test, as connectionReadsPriceAndCurrency does,
     * re-reads price and currency from the new store.
     */
    private static void gameStart(IInAppBillingService.Stub store) throws Exception
    {
        Host.placeMainObb(new byte[0]);
        Host.start(true, store);
    }

    /** SponsorPay's answer: level_pack_1 unlocked, level_pack_2 still locked. */
    private static void giveUnlockStatus()
    {
        // LinkedHashMap keeps insertion order, so offerWallAndItemLocks can expect the
        // nativeSetVariable calls as level_pack_1, then level_pack_2.
        Map<String, Boolean> status = new LinkedHashMap<>();
        status.put("level_pack_1", true);
        status.put("level_pack_2", false);
        // Calls the listener CFPromos holds for SponsorPay directly, as if the SDK had answered
        // the status request.
        CFPromos.mSponsorPayListener.onUnlockItemsStatusReceived(status);
    }

    @Test
    public void buyRefusedShowsToastAndSecondTapReturnsToMenu() throws Exception
    {
        gameStart(new PlayStoreBillingService());
        Dialog dialog = purchaseDialog("full_game");
        View buy = dialog.findViewById(R.id.image_button_purchase);
        buy.performClick();
        // PlayStoreBillingService answers the buy request with BILLING_UNAVAILABLE, and the app
        // reports that as this toast.
        assertEquals("Not connected", ShadowToast.getTextOfLatestToast());

        // A second tap closes the dialog and goes to the main menu; the list holding exactly this
        // call shows it is the only native call made.
        buy.performClick();
        assertEquals(Arrays.asList("nativeGoToMainMenu()"), NativeShadows.calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buyAcceptedStartsBuyIntent() throws Exception
    {
        gameStart(new PaidStore("0.99"));
        purchaseDialog("full_game").findViewById(R.id.image_button_purchase).performClick();
        // The activity behind CFPromos.mMiscHelper.mContext launched the store's PendingIntent,
        // which Robolectric records as an intent sender request.
        ShadowActivity.IntentSenderRequest request = shadowOf((Activity) CFPromos.mMiscHelper.mContext).getLastIntentSenderRequest();
        // purchaseResult passes this same request code back to onActivityResult.
        assertEquals(80862618, request.requestCode);
        // No toast means the refusal path was not taken.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void buttonTouchesSwapArtAndPlayChain() throws Exception
    {
        gameStart(new PlayStoreBillingService());
        Dialog dialog = purchaseDialog("full_game");
        // this$0 is the synthetic field holding an inner class's outer instance, so the dialog's
        // outer object owns mSoundPool.
        SoundPool chain = ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "this$0"), "mSoundPool");
        View earn = dialog.findViewById(R.id.image_button_earn);
        long now = SystemClock.uptimeMillis();
        // Down and up are dispatched as raw touches rather than through performClick, so each
        // phase can be checked on its own.
        earn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The background's resource id shows which art the button shows now.
        assertEquals(R.drawable.button_earn_down, shadowOf(earn.getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(chain).wasResourcePlayed(R.raw.snd_chain_down));
        earn.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.button_earn_up, shadowOf(earn.getBackground()).getCreatedFromResId());
        assertTrue(shadowOf(chain).wasResourcePlayed(R.raw.snd_chain_up));
    }

    @Test
    public void earnOpensOfferWallForItemOrNextLockedElseIsDisabled() throws Exception
    {
        gameStart(new PlayStoreBillingService());
        Activity activity = (Activity) CFPromos.mMiscHelper.mContext;
        Dialog dialog = purchaseDialog("full_game");
        // For a named item, earn closes the dialog and opens the offer wall for that item with
        // request code 255.
        dialog.findViewById(R.id.image_button_earn).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult wall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(255, wall.requestCode);
        assertEquals("full_game", wall.intent.getStringExtra(OfferWallActivity.EXTRA_UNLOCK_ITEM_ID));

        // With an empty item and no unlock status received yet, earn has nothing to open: the
        // dialog stays up and the button is disabled.
        dialog = purchaseDialog("");
        View earn = dialog.findViewById(R.id.image_button_earn);
        earn.performClick();
        assertTrue(dialog.isShowing());
        assertFalse(earn.isEnabled());

        // Once level_pack_1 is reported unlocked and level_pack_2 locked, an empty item opens the
        // wall for level_pack_2.
        giveUnlockStatus();
        purchaseDialog("").findViewById(R.id.image_button_earn).performClick();
        wall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("level_pack_2", wall.intent.getStringExtra(OfferWallActivity.EXTRA_UNLOCK_ITEM_ID));
        // Native calls pile up across the dialogs of one test, as the two entries in
        // backButtonOrKeyReturnsToMenu show, so this counts the calls from all three earn taps.
        assertEquals(3, NativeShadows.calls.size());
    }

    @Test
    public void backButtonOrKeyReturnsToMenu() throws Exception
    {
        gameStart(new PlayStoreBillingService());
        Dialog dialog = purchaseDialog("full_game");
        dialog.findViewById(R.id.button_back).performClick();
        assertFalse(dialog.isShowing());

        dialog = purchaseDialog("full_game");
        // The back key is delivered straight to onKeyDown and closes the dialog the same way the
        // back button does.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        // Each close adds one menu call, and both dialogs add to the same list.
        assertEquals(Arrays.asList("nativeGoToMainMenu()", "nativeGoToMainMenu()"), NativeShadows.calls);
    }

    private static void purchaseResult(int resultCode) throws Exception
    {
        // The purchase data names full_game, the product the success toast reports.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\",\"productId\":\"full_game\"}");
        // onActivityResult is protected in Activity, so it is reached through reflection, using
        // the same request code as the buy intent in buyAcceptedStartsBuyIntent.
        ReflectionHelpers.callInstanceMethod(CFPromos.mMiscHelper.mContext, "onActivityResult",
                ClassParameter.from(int.class, 80862618), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data));
    }

    @Test
    public void purchaseResultOkMarksGamePurchasedAndShowsItem() throws Exception
    {
        // With this price, the tracking logs carry currency EUR and amount 0,99.
        gameStart(new PaidStore("0,99\u00a0EUR"));
        purchaseResult(Activity.RESULT_OK);
        assertTrue(Host.logged("AppsFlyerLib", "setCurrencyCode(EUR)"));
        assertTrue(Host.logged("AppsFlyerLib", "sendTrackingWithEvent(purchase, 0,99)"));
        assertTrue(Host.logged("Cocos2dxActivity", "setGamePurchased()"));
        assertEquals("Purchase complete: full_game", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseResultNotOkMarksNothing() throws Exception
    {
        gameStart(new PlayStoreBillingService());
        purchaseResult(Activity.RESULT_CANCELED);
        // A result that is not RESULT_OK only logs this failure line.
        assertTrue(Host.logged("Cocos2dxActivity", "Bought was failed!"));
        assertFalse(Host.logged("Cocos2dxActivity", "setGamePurchased()"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void connectionReadsPriceAndCurrency() throws Exception
    {
        gameStart(new PaidStore("0,99\u00a0EUR"));
        assertEquals("0,99", CFPromos.mFullGamePrice);
        assertEquals("EUR", CFPromos.mCurrencyCode);

        // A price with a leading dollar sign is kept whole, and the currency comes out as USD.
        gameStart(new PaidStore("$0.99"));
        assertEquals("$0.99", CFPromos.mFullGamePrice);
        assertEquals("USD", CFPromos.mCurrencyCode);
    }

    @Test
    public void gameIsPurchasedOnlyWhenOwned() throws Exception
    {
        gameStart(new PlayStoreBillingService());
        assertFalse(CFPromos.isGameAlreadyPurchased());

        gameStart(new PaidStore("0.99", new String[] { "full_game" }));
        assertTrue(CFPromos.isGameAlreadyPurchased());
        // Without a billing service the check answers false, even though the store owns the game.
        CFPromos.mInAppService = null;
        assertFalse(CFPromos.isGameAlreadyPurchased());

        // full_game sits on the second page and is still found, so the check follows the
        // continuation token.
        gameStart(new PaidStore("0.99", new String[] { "other" }, new String[] { "full_game" }));
        assertTrue(CFPromos.isGameAlreadyPurchased());
    }

    @Test
    public void offerWallAndItemLocks() throws Exception
    {
        gameStart(new PlayStoreBillingService());
        // Start-up asks SponsorPay for the items' unlock status.
        assertTrue(Host.logged("SponsorPayPublisher", "requestUnlockItemsStatus()"));
        // An empty item id opens no wall and only logs this line.
        CFPromos.showSponsorPay("");
        assertTrue(Host.logged("CF_Dialog", "showUnlockOfferWall() itemID isEmpty"));

        CFPromos.showSponsorPay("level_pack_1");
        Intent wall = shadowOf((Activity) CFPromos.mMiscHelper.mContext).getNextStartedActivityForResult().intent;
        assertEquals("level_pack_1", wall.getStringExtra(OfferWallActivity.EXTRA_UNLOCK_ITEM_ID));

        giveUnlockStatus();
        // Each entry of the status received earlier reaches native code as a variable, in map
        // order.
        CFPromos.setSPItemsLocks();
        assertEquals(Arrays.asList("nativeSetVariable(level_pack_1, true)", "nativeSetVariable(level_pack_2, false)"),
                NativeShadows.calls);
    }
}
