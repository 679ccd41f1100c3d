/*
 * Robolectric tests of the game's exit and rate dialogs, more-games and newsletter screens,
 * analytics, interstitials, gallery saving and push tags, reached through the CFPromos, CFDialog
 * and SendTagsHelper statics. Each test places an empty main expansion file, the size the download
 * tests show passing validation, and starts the app through Host. Results are read from
 * Robolectric shadows: started activities, dialogs, content resolver statements, log lines under
 * each tag, and the native calls NativeShadows records.
 */
package com.welberex.tomi3.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixviro.core.Constants;
import com.ixviro.misc.CFDialog;
import com.ixviro.misc.CFPromos;
import com.ixviro.misc.SendTagsHelper;
import com.arellomobile.android.push.exception.PushWooshException;
import com.welberex.moregames.api.MoreGamesActivity;
import com.welberex.subscriber.SubscriberActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class PromosTest
{
    private ActivityController<CFMainActivity> app;
    private Activity activity;

    @Before
    public void startGame() throws Exception
    {
        Host.placeMainObb(new byte[0]);
        app = Host.start();
        activity = app.get();
    }

    private Dialog exitDialog()
    {
        // exitDialog shows the dialog itself, and the most recently shown dialog is taken to be
        // it.
        CFDialog.exitDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void exitDialogYesSavesClearsCacheAndExits() throws Exception
    {
        File cached = new File(activity.getCacheDir(), "level.tmp");
        cached.createNewFile();
        // The status is cleared first because ProcessExit.status keeps values from earlier tests.
        ProcessExit.status = null;
        // Yes is expected to save game state natively, delete cache files and exit with status 0.
        // The exit surfaces here as a thrown ProcessExit.
        assertThrows(ProcessExit.class, exitDialog().findViewById(R.id.button_confirm_yes)::performClick);
        assertEquals(Integer.valueOf(0), ProcessExit.status);
        assertTrue(NativeShadows.calls.contains("nativeSaveGameState()"));
        assertFalse(cached.exists());
    }

    @Test
    public void exitDialogClosesOnCancelOrTapOutsideButNotOnBody()
    {
        Dialog dialog = exitDialog();
        dialog.findViewById(R.id.button_confirm_cancel).performClick();
        assertFalse(dialog.isShowing());

        dialog = exitDialog();
        // Idling lets the dialog lay out so that the body's location is real before the touch.
        shadowMainLooper().idle();
        int[] body = new int[2];
        dialog.findViewById(R.id.layout_dialog_exit).getLocationInWindow(body);
        // A touch one pixel inside the body's top-left corner hits the dialog content and must
        // leave it open.
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, body[0] + 1, body[1] + 1, 0));
        assertTrue(dialog.isShowing());
        dialog = exitDialog();
        // A touch at (1,1) sent straight to onTouchEvent counts as outside and closes the dialog.
        // None of these paths may call native code.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(dialog.isShowing());
        assertTrue(NativeShadows.calls.isEmpty());
    }

    private Dialog rateDialog()
    {
        CFPromos.showRateDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView caption = dialog.findViewById(R.id.text_rate_confirmation);
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        // The caption is expected at three times CFDialog.getScreenSize in sp, converted to pixels
        // by scaledDensity. For example, a screen size of 5 at scaledDensity 1.5 gives 22.5 px.
        assertEquals(3 * CFDialog.getScreenSize() * sp, caption.getTextSize(), 0.01);
        return dialog;
    }

    @Test
    public void rateNowWithStoreOpensPageAndMarksRated()
    {
        Uri page = Uri.parse("market://details?id=" + activity.getPackageName());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // A resolver is registered for the store link so the view intent has a target. The next
        // test runs without one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), store);
        Dialog dialog = rateDialog();
        dialog.findViewById(R.id.button_rate_now).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
        // Rating now is expected to set the rated flag through the native bridge, matched against
        // the exact text NativeShadows records.
        assertTrue(NativeShadows.calls.contains("nativeSetVariable(application.constants.isGameRated, true)"));
        assertTrue(Host.logged("FlurryAgent", "logEvent(Rate_Now)"));
    }

    @Test
    public void rateNowWithoutStoreDisablesNowAndLaterCloses()
    {
        // With no activity for the store link, rate-now must keep the dialog open, disable itself
        // and show an error caption, all without native calls.
        Dialog dialog = rateDialog();
        dialog.findViewById(R.id.button_rate_now).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(dialog.findViewById(R.id.button_rate_now).isEnabled());
        assertTrue(((TextView) dialog.findViewById(R.id.text_rate_confirmation)).getText().toString().startsWith("ERROR:"));
        assertTrue(NativeShadows.calls.isEmpty());

        // Back is expected to be consumed while the dialog stays open, so only Later closes it.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_rate_later).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Host.logged("FlurryAgent", "logEvent(Rate_Later)"));
    }

    @Test
    public void openRatePageOpensStorePage()
    {
        CFPromos.openRatePage();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), page.getDataString());
    }

    @Test
    public void moreGamesForGoogleAndAmazon()
    {
        CFPromos.callMoreGames();
        assertTrue(Host.logged("FlurryAgent", "logEvent(MoreGames_Tap)"));
        assertEquals(MoreGamesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The device provider is switched by reflection and preparePromos rerun, so more-games
        // takes the other provider's path. That path is expected to start a store link with
        // showAll=1, read from the application shadow.
        ReflectionHelpers.setField(activity, "mDeviceProvider", Constants.DeviceProvider.AMAZON);
        ((CFMainActivity) activity).preparePromos();
        CFPromos.callMoreGames();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("amzn://apps/android?p=" + activity.getPackageName() + "&showAll=1", store.getDataString());
    }

    @Test
    public void newsletterOpensSubscriberScreen()
    {
        CFPromos.callNewsletter();
        assertTrue(Host.logged("FlurryAgent", "logEvent(Subscribe_Tap)"));
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriberActivity.class.getName(), screen.getComponent().getClassName());
        // The newsletter screen is expected to receive Game as the app name.
        assertEquals("Game", screen.getStringExtra(SubscriberActivity.EXTRA_APP_NAME));
    }

    @Test
    public void analyticsEventsSessionsAndTracking()
    {
        assertTrue(Host.logged("AppsFlyerLib", "sendTracking()"));
        assertTrue(Host.logged("FlurryAgent", "onStartSession(CFMainActivity)"));
        CFPromos.sendFlurryEvent("Level_1");
        assertTrue(Host.logged("FlurryAgent", "logEvent(Level_1)"));
        // Pausing and then stopping the activity is expected to end the analytics session that
        // launch started.
        app.pause().stop();
        assertTrue(Host.logged("FlurryAgent", "onEndSession(CFMainActivity)"));
    }

    @Test
    public void mainMenuInterstitialShowsOnlyOnce()
    {
        // The count matches any log containing " menu)", so the second call is expected to be
        // dropped whatever its case. That relies on the flag Host.start resets. The empty name
        // cannot match either way.
        CFPromos.showChartBoost("Main menu");
        CFPromos.showChartBoost("main menu");
        CFPromos.showChartBoost("");
        assertEquals(1, Host.logCount("Chartboost", " menu)"));
        assertTrue(Host.logged("Chartboost", "showInterstitial()"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageToGalleryForFileButNotMissingOne() throws Exception
    {
        // A 4 by 4 PNG is written with native graphics so that the file decodes as a real image.
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image))
        {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(CFPromos.saveImageToGallery(image.getPath()));
        // The first insert is expected to be the gallery entry named Gameshot, and nothing is
        // expected to be deleted.
        ContentValues entry = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Gameshot", entry.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(shadowOf(activity.getContentResolver()).getDeleteStatements().isEmpty());

        // A missing file must return false.
        assertFalse(CFPromos.saveImageToGallery(new File(activity.getCacheDir(), "none.png").getPath()));
    }

    @Test
    public void pushTagsStatusOnSuccessAndError()
    {
        SendTagsHelper tags = new SendTagsHelper();
        // Submitting is expected to set the started status and block further sends until the
        // queued background work runs.
        tags.submitTags(activity, "7");
        assertEquals(R.string.status_started, tags.getSendTagsStatus());
        assertFalse(tags.canSendTags());
        Host.runBackgroundWork();
        assertTrue(Host.logged("PushManager", "TAG_7_LAUNCHED"));
        assertEquals(R.string.status_success, tags.getSendTagsStatus());
        assertTrue(tags.canSendTags());

        tags.submitTags(activity, "8");
        // The error callback is called directly and is expected to record the error status and
        // allow sending again.
        tags.onSentTagsError(new PushWooshException("no network"));
        assertEquals(R.string.status_error, tags.getSendTagsStatus());
        assertTrue(tags.canSendTags());
    }
}
