/*
 * Checks app start-up in Robolectric: the game screen layout, the splash sequence, the storage
 * error dialog, push intents and the plain splash layout. Host.placeMainObb and Host.start set up
 * each run. The asserts read the content view, the dialogs, toasts and log lines, and the exit
 * status ProcessExit records.
 */
package com.welberex.tomi3.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.PlayStoreBillingService;
import com.ixviro.misc.CFDialog;
import com.ixviro.misc.CFSplashDialog;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class StartTest
{
    @Test
    public void startWithExpansionFileShowsGameScreen() throws Exception
    {
        Host.placeMainObb(new byte[0]);
        ActivityController<CFMainActivity> app = Host.start();

        ViewGroup content = app.get().findViewById(android.R.id.content);
        // The game screen is the content view's first child, and it holds the text input first and
        // the GL view second.
        assertEquals(CFMainActivity.mGameScreen, content.getChildAt(0));
        assertTrue(CFMainActivity.mGameScreen.getChildAt(0) instanceof Cocos2dxEditText);
        assertTrue(CFMainActivity.mGameScreen.getChildAt(1) instanceof LuaGLSurfaceView);
        // Pausing the activity reaches the GL view, which logs onPause().
        app.pause();
        assertTrue(Host.logged("Cocos2dxGLSurfaceView", "onPause()"));
    }

    @Test
    public void splashShowsEachSplashOnceThenCloses() throws Exception
    {
        Host.placeMainObb(new byte[0]);
        Host.start();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof CFSplashDialog);
        ImageView image = splash.findViewById(R.id.splash_image);
        assertEquals(R.drawable.splash_0, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Each tap advances one splash; after splash_1 the next tap closes the dialog.
        image.performClick();
        assertEquals(R.drawable.splash_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertFalse(splash.isShowing());
    }

    @Test
    public void storageUnavailableShowsErrorAndOkOrCancelExits()
    {
        // With false as the first argument and no expansion file placed, start-up shows the
        // storage error dialog.
        Host.start(false, new PlayStoreBillingService());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Game error!", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Can't read external storage!"));

        // The status is reset first so the assert below sees only the code from this path.
        ProcessExit.status = null;
        assertThrows(ProcessExit.class, () -> {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // An AlertDialog button runs its listener from a message on the main looper, so the
            // looper must idle before the exit happens.
            shadowMainLooper().idle();
        });
        assertEquals(Integer.valueOf(0), ProcessExit.status);

        ProcessExit.status = null;
        assertThrows(ProcessExit.class, () -> {
            // Cancelling the dialog must also end the app with status 0; the cancel listener is
            // likewise posted, hence the idle.
            dialog.cancel();
            shadowMainLooper().idle();
        });
        assertEquals(Integer.valueOf(0), ProcessExit.status);
    }

    @Test
    public void pushIntentsShowToasts() throws Exception
    {
        Host.placeMainObb(new byte[0]);
        ActivityController<CFMainActivity> app = Host.start();

        // newIntent delivers the push extra to the running activity, and the received text is
        // shown in the toast.
        app.newIntent(new Intent().putExtra("PUSH_RECEIVE_EVENT", "hello"));
        assertEquals("push message is hello", ShadowToast.getTextOfLatestToast());
        String[][] events = { { "REGISTER_EVENT", "register" }, { "UNREGISTER_EVENT", "unregister" },
                { "REGISTER_ERROR_EVENT", "register error" }, { "UNREGISTER_ERROR_EVENT", "unregister error" } };
        for (String[] event : events)
        {
            // These events carry an empty value; only the key picks the toast text.
            app.newIntent(new Intent().putExtra(event[0], ""));
            assertEquals(event[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void plainSplashDialogShowsSplashLayout() throws Exception
    {
        Host.placeMainObb(new byte[0]);
        // splashDialog is called directly on a new CFDialog for the started activity, apart from
        // the start-up splash.
        new CFDialog(Host.start().get()).splashDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.splash_image));
    }
}
