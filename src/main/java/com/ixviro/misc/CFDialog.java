/*
 * Builds and shows the game's full-screen dialogs (exit confirmation, rate prompt,
 * purchase-or-earn unlock, splash) and opens URLs and the offer wall for a Cocos2d-x activity. A
 * CFDialog wraps an Activity context. Its public methods post work to the UI thread and create one
 * of the inner Dialog subclasses, which find layouts, views, drawables, sounds and strings by
 * resource name. The inner dialogs write into the outer instance's shared view fields and mDialog,
 * so one CFDialog should drive only one dialog at a time. Buttons call into native code to return
 * to the main menu, save state or set game variables.
 */
package com.ixviro.misc;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixviro.core.Constants;
import com.flurry.android.FlurryAgent;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CFDialog
{
    private static final String LOG_TAG = "CF_Dialog";

    private ImageView mLogo;

    /**
     * Caption of the dialog built last. screenAdaptation scales it, and RateAppDialog replaces its
     * text when no app can open the rating link.
     */
    private TextView mCaption;
    /**
     * Each inner dialog constructor sets this to itself, so the anonymous listeners dismiss
     * whichever dialog this instance built last.
     */
    private Dialog mDialog;
    private Button mButton1;
    private Button mButton2;
    private ImageView mImageButton1;
    private ImageView mImageButton2;
    /**
     * Created by PurchaseDialog and released in its dismiss, so it lives only as long as that
     * dialog.
     */
    private SoundPool mSoundPool;
    private RelativeLayout.LayoutParams mRelativeAlignLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private RelativeLayout.LayoutParams mRelativeAlignRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Must be an Activity: the constructor and most methods cast it to one and would throw
     * ClassCastException otherwise.
     */
    public Context mContext;
    /**
     * Holds the purchase item ID for purchaseDialog and the rating URL for rateAppDialog.
     */
    public String mStrParam;
    /**
     * Static and shared by all instances. Every constructor overwrites it, and getScreenSize reads
     * whatever the latest constructor stored, so it stays null until the first CFDialog exists.
     */
    private static DisplayMetrics displayMetrics;

    /**
     * Captures the activity's default display metrics up front so that screenAdaptation can size
     * text later without needing a context.
     */
    public CFDialog(Context aContext)
    {
        mContext = aContext;
        displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mRelativeAlignLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRelativeAlignRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    public CFDialog(Context aContext, String aParam)
    {
        this(aContext);
        mStrParam = aParam;
    }

    //Return screen diagonal in inches, computed from whole-inch width and height
    public static float getScreenSize()
    {
        // Integer division truncates each side to whole inches. Example: 1080 × 1920 pixels at 480
        // dpi gives 2 and 4, so the diagonal is sqrt(4 + 16) ≈ 4.47. A side shorter than
        // densityDpi pixels counts as 0.
        int width = displayMetrics.widthPixels / displayMetrics.densityDpi;
        int height = displayMetrics.heightPixels / displayMetrics.densityDpi;
        return (float)Math.sqrt(width * width + height * height);
    }

    private void screenAdaptation()
    {
        float screenDiagonal = getScreenSize();
        //Setting Dialog's text sizes
        try
        {
            // setTextSize takes scaled pixels here, so a 4.47 diagonal gives about 13.4 sp. The
            // catch also covers mCaption still being null when no dialog has assigned it yet.
            mCaption.setTextSize(3 * screenDiagonal);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void splashDialog()
    {
        // A plain Dialog with the default theme. Nothing in this class dismisses it.
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(mContext.getResources().getIdentifier("layout_splash", "layout", Constants.PACKAGE_NAME));
        dialog.show();
    }

    public static void exitDialog(final Context aContext)
    {
        ((Activity) aContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // ExitDialog is a non-static inner class, so a fresh CFDialog is built as its
                // enclosing instance; that constructor also refreshes displayMetrics before the
                // ExitDialog constructor calls screenAdaptation. The whole block runs through
                // runOnUiThread because a Dialog must be created and shown on a thread with a
                // Looper, normally the UI thread.
                Dialog dialog = new CFDialog(aContext).new ExitDialog(aContext);
                dialog.show();
            }
        });
    }

    public void rateAppDialog()
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The RateAppDialog constructor assigns mCaption, so screenAdaptation has to run
                // after it, or it would size a previous dialog's caption or hit null.
                Dialog dialog = new RateAppDialog(mContext, mStrParam);
                screenAdaptation();
                dialog.show();
            }
        });
    }

    public void openURL(String aURL)
    {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(aURL));
        // NEW_TASK starts the viewer in its own task, so the call does not depend on mContext
        // being able to host the new activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    public void purchaseDialog()
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Dialog dialog = new PurchaseDialog(mContext, mStrParam);
                dialog.show();
            }
        });
    }

    // For active activity only
    public boolean showUnlockOfferWall(String itemID)
    {
        // A null or empty ID falls back to the next locked item reported by
        // CFPromos.mSponsorPayListener. Only when that is also empty does the method log and
        // return false.
        if ((itemID == null) || (itemID.length() < 1))
        {
            itemID = CFPromos.mSponsorPayListener.getNextLockedItemID();
            if ((itemID == null) || (itemID.length() < 1))
            {
                Log.e(LOG_TAG, "showUnlockOfferWall() itemID isEmpty");
                return false;
            }
        }

        if (itemID != null && itemID.length() > 0)
        {
            // The offer wall is built from the application context, the chosen item ID and a
            // display name read from the "sponsor_itemName" string resource.
            Intent intent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(mContext.getApplicationContext(), itemID, mContext.getString(mContext.getResources().getIdentifier("sponsor_itemName", "string", Constants.PACKAGE_NAME)));

            // The offer wall starts only if some activity can handle the intent; its result comes
            // back to the activity's onActivityResult with request code 255. If nothing resolves,
            // control falls through to return false.
            if (intent.resolveActivity(mContext.getPackageManager()) != null)
            {
                // Start the SponsorPay Offer Wall view
                ((Activity) mContext).startActivityForResult(intent, 255);
                return true;
            }
        }
        else
        {
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getString(mContext.getResources().getIdentifier("sponsor_no_locked_items_found", "string", Constants.PACKAGE_NAME)), Toast.LENGTH_LONG).show();
                }
            });
        }

    // Reached when no activity resolves the offer-wall intent, so callers treat false as "wall not
    // shown".
    return false;
    }

    /**
     * Unlock prompt with two choices: buy the in-app item through Play billing, or earn it through
     * the offer wall. A back arrow and the back key return to the main menu.
     */
    private class PurchaseDialog extends Dialog
    {
        /**
         * Passed on to showUnlockOfferWall. Null or empty lets that method pick the next locked
         * item itself.
         */
        private String lItemID;

        public PurchaseDialog(Context aContext, String aItemID)
        {
            super(aContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            lItemID = aItemID;
            mDialog = this;

            // At most one sound plays at a time through the music stream.
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
            // play() below uses sample IDs 1 and 2, which rely on this load order: chain-down
            // first, chain-up second. Loading is asynchronous, so a touch before loading finishes
            // may play nothing.
            mSoundPool.load(mContext, mContext.getResources().getIdentifier("snd_chain_down", "raw", Constants.PACKAGE_NAME), 1);
            mSoundPool.load(mContext, mContext.getResources().getIdentifier("snd_chain_up", "raw", Constants.PACKAGE_NAME), 1);

            // Must come before the findViewById calls below, which return null until the layout is
            // set.
            setContentView(mContext.getResources().getIdentifier("dialog_purchase", "layout", Constants.PACKAGE_NAME));

            mImageButton1 = (ImageView)findViewById(mContext.getResources().getIdentifier("image_button_purchase", "id", Constants.PACKAGE_NAME));
            mImageButton1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((Activity) mContext).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Bundle buyIntentBundle = new Bundle();

                            try
                            {
                                // Asks the bound billing service (API version 3) for a buy intent
                                // for the "inapp" product named by the "google_inapp_item_id"
                                // string, with an empty developer payload. If
                                // CFPromos.mInAppService is not bound, the resulting exception is
                                // caught below.
                                buyIntentBundle = CFPromos.mInAppService.getBuyIntent(3, mContext.getPackageName(), mContext.getString(mContext.getResources().getIdentifier("google_inapp_item_id", "string", Constants.PACKAGE_NAME)), "inapp", "");

                                // Trying to catch the error
                                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                                // In Play billing version 3, RESPONSE_CODE 0 means success. Any
                                // other code is logged and a toast is shown instead of launching
                                // the purchase.
                                if (response != 0)
                                {
                                    Log.e(LOG_TAG, "ERROR:\nbuyIntentBundle.RESPONSE_CODE == " + Integer.toString(response));
                                    // Uses the makeText overload that takes a string resource ID,
                                    // so the looked-up identifier is shown as that string's text.
                                    Toast.makeText(mContext, mContext.getResources().getIdentifier("text_not_connected", "string", Constants.PACKAGE_NAME), Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // Launches the billing UI. Its result is delivered to the
                                    // activity's onActivityResult under the request code passed
                                    // next, and the three zeros leave the intent flags unchanged.
                                    PendingIntent pendingBuyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                    ((Activity) mContext).startIntentSenderForResult(pendingBuyIntent.getIntentSender(), 80862618, new Intent(), 0, 0, 0);
                                }
                            }
                            catch (RemoteException e)
                            {
                                e.printStackTrace();
                            }
                            catch (IntentSender.SendIntentException e)
                            {
                                e.printStackTrace();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Swapped in right after the buy request is posted, so a second tap on the
                    // purchase button goes back to the main menu and closes the dialog instead of
                    // asking for another buy intent.
                    mImageButton1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            nativeGoToMainMenu();
                            mDialog.dismiss();
                        }
                    });
                }});

            // Returns false, so the click listener still fires. This listener only plays sounds
            // and swaps the pressed and released artwork.
            mImageButton1.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // Sample 1 is snd_chain_down and sample 2 is snd_chain_up, as loaded in
                        // the constructor.
                        mSoundPool.play(1, 1, 1, 1, 0, 1);
                        mImageButton1.setBackgroundResource(mContext.getResources().getIdentifier("button_purchase_down", "drawable", Constants.PACKAGE_NAME));
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mSoundPool.play(2, 1, 1, 1, 0, 1);
                        mImageButton1.setBackgroundResource(mContext.getResources().getIdentifier("button_purchase_up", "drawable", Constants.PACKAGE_NAME));
                    }
                    return false;
                }
            });

            mImageButton2 = (ImageView)findViewById(mContext.getResources().getIdentifier("image_button_earn", "id", Constants.PACKAGE_NAME));
            mImageButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The main menu is restored first, so it is already showing if the offer wall
                    // cannot open and the dialog stays up.
                    nativeGoToMainMenu();
                    boolean result = showUnlockOfferWall(lItemID);

                    if (result)
                    {
                        mDialog.dismiss();
                    }
                    else
                    {
                        // On failure the earn button is disabled, so it cannot be retried while
                        // this dialog remains open.
                        mImageButton2.setEnabled(false);
                    }
                }
            });

            mImageButton2.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        mSoundPool.play(1, 1, 1, 1, 0, 1);
                        mImageButton2.setBackgroundResource(mContext.getResources().getIdentifier("button_earn_down", "drawable", Constants.PACKAGE_NAME));
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mSoundPool.play(2, 1, 1, 1, 0, 1);
                        mImageButton2.setBackgroundResource(mContext.getResources().getIdentifier("button_earn_up", "drawable", Constants.PACKAGE_NAME));
                    }
                    return false;
                }
            });

            mButton1 = (Button)findViewById(mContext.getResources().getIdentifier("button_back", "id", Constants.PACKAGE_NAME));
            mButton1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    nativeGoToMainMenu();
                    mDialog.dismiss();
                }
            });

            // Only swaps the arrow's pressed and released artwork. Returning false lets the click
            // above run.
            mButton1.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        mButton1.setBackgroundResource(mContext.getResources().getIdentifier("sign_arrow_left_down", "drawable", Constants.PACKAGE_NAME));
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mButton1.setBackgroundResource(mContext.getResources().getIdentifier("sign_arrow_left_up", "drawable", Constants.PACKAGE_NAME));
                    }
                    return false;
                }
            });
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            // Back behaves like the arrow button: main menu, then dismiss.
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                nativeGoToMainMenu();
                dismiss();
            }
            // Every key press is reported as handled, including keys other than back.
            return true;
        }

        @Override
        public void dismiss()
        {
            // Because the release sits here, the loaded samples are freed whenever the dialog
            // closes, whether by a button, the back key or the follow-up purchase tap.
            if (mSoundPool != null)
            {
                mSoundPool.release();
            }
            super.dismiss();
        }
    }

    /**
     * Implemented in the game's native library through JNI. That library must be loaded before any
     * dialog button calls these.
     */
    public static native void nativeGoToMainMenu();
    private static native void nativeSaveGameState();

    /**
     * Full-screen quit confirmation. Yes saves and ends the process, cancel closes the dialog, and
     * a touch outside the dialog body also closes it.
     */
    private class ExitDialog extends Dialog
    {
        private View lDialogLayout;
        /**
         * Set by a touch on the dialog body, which passes the touch on, and read and cleared by
         * onTouchEvent, so a touch on the body is not taken for a tap on empty space.
         */
        private boolean lLayoutClicked;

        public ExitDialog(Context aContext)
        {
            super(aContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            mDialog = this;

            setContentView(mContext.getResources().getIdentifier("dialog_exit", "layout", Constants.PACKAGE_NAME));
            lDialogLayout = findViewById(mContext.getResources().getIdentifier("layout_dialog_exit", "id", Constants.PACKAGE_NAME));
            lLayoutClicked = false;
            lDialogLayout.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent event)
                {
                    lLayoutClicked = true;
                    return false;
                }
            });

            mCaption = (TextView)findViewById(mContext.getResources().getIdentifier("text_confirmation", "id", Constants.PACKAGE_NAME));
            // mCaption has just been set to this dialog's caption, so its text size is scaled to
            // the screen diagonal.
            screenAdaptation();

            mButton1 = (Button)findViewById(mContext.getResources().getIdentifier("button_confirm_yes", "id", Constants.PACKAGE_NAME));
            mButton1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Order matters: state is saved and the cache cleared before System.exit ends
                    // the process, since no code after exit runs.
                    nativeSaveGameState();
                    Cocos2dxActivity.nativeClearCacheFolder();
                    mDialog.dismiss();
                    System.runFinalizersOnExit(true);
                    System.exit(0);
                }
            });

            mButton1.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        mButton1.setBackgroundResource(mContext.getResources().getIdentifier("button_yes_down", "drawable", Constants.PACKAGE_NAME));
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mButton1.setBackgroundResource(mContext.getResources().getIdentifier("button_yes_up", "drawable", Constants.PACKAGE_NAME));
                    }
                    return false;
                }
            });

            mButton2 = (Button)findViewById(mContext.getResources().getIdentifier("button_confirm_cancel", "id", Constants.PACKAGE_NAME));
            mButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                }
            });

            mButton2.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        mButton2.setBackgroundResource(mContext.getResources().getIdentifier("button_no_down", "drawable", Constants.PACKAGE_NAME));
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mButton2.setBackgroundResource(mContext.getResources().getIdentifier("button_no_up", "drawable", Constants.PACKAGE_NAME));
                    }
                    return false;
                }
            });
        }

        // If user accidently tap empty space, he just getting out from dialog.
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // Only ACTION_DOWN touches that reach the dialog itself are judged here. If a body
            // touch was recorded, the flag is cleared and the dialog stays. Otherwise the dialog
            // is dismissed and the touch is reported as handled.
            boolean result = false;

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (lLayoutClicked)
                {
                    lLayoutClicked = false;
                }
                else
                {
                    dismiss();
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * Rate prompt: "now" opens the store link passed in and marks the game as rated, while "later"
     * just closes the dialog. Both choices are logged to Flurry, and the back key cannot close it.
     */
    private class RateAppDialog extends Dialog
    {
        private String lRateURL;

        public RateAppDialog(Context aContext, String aURL)
        {
            super(aContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            mDialog = this;
            setContentView(mContext.getResources().getIdentifier("dialog_rate", "layout", Constants.PACKAGE_NAME));

            // Taken from mStrParam through rateAppDialog.
            lRateURL = aURL;
            mCaption = (TextView)findViewById(mContext.getResources().getIdentifier("text_rate_confirmation", "id", Constants.PACKAGE_NAME));

            mButton1 = (Button)findViewById(mContext.getResources().getIdentifier("button_rate_now", "id", Constants.PACKAGE_NAME));
            mButton1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The event is logged before the link is checked, so it is recorded even when
                    // nothing can open the link.
                    FlurryAgent.logEvent(mContext.getString(mContext.getResources().getIdentifier("flurry_event_rate_now", "string", Constants.PACKAGE_NAME)));
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(lRateURL));
                    // Only when some app can open the link are the dialog dismissed, the native
                    // isGameRated variable set to the string "true", and the link opened.
                    if (i.resolveActivity(mContext.getPackageManager()) != null)
                    {
                        mDialog.dismiss();
                        CFPromos.nativeSetVariable("application.constants.isGameRated", "true");
                        mContext.startActivity(i);
                    }
                    else
                    {
                        // When no app can open the link, the button is disabled and the caption
                        // explains why. The dialog stays open until "later" is pressed.
                        mButton1.setEnabled(false);
                        mCaption.setText("ERROR: May be you try to use this app on Kindle, but its only for GooglePlay market!");
                    }
                }
            });

            mButton1.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        mButton1.setBackgroundResource(mContext.getResources().getIdentifier("button_rate_now_down", "drawable", Constants.PACKAGE_NAME));
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mButton1.setBackgroundResource(mContext.getResources().getIdentifier("button_rate_now_up", "drawable", Constants.PACKAGE_NAME));
                    }
                    return false;
                }
            });

            mButton2 = (Button)findViewById(mContext.getResources().getIdentifier("button_rate_later", "id", Constants.PACKAGE_NAME));
            // A fixed 22 sp, not scaled by screenAdaptation the way the caption is.
            mButton2.setTextSize(22);
            mButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                    FlurryAgent.logEvent(mContext.getString(mContext.getResources().getIdentifier("flurry_event_rate_later", "string", Constants.PACKAGE_NAME)));
                }
            });

            mButton2.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        mButton2.setBackgroundResource(mContext.getResources().getIdentifier("button_rate_later_down", "drawable", Constants.PACKAGE_NAME));
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        mButton2.setBackgroundResource(mContext.getResources().getIdentifier("button_rate_later_up", "drawable", Constants.PACKAGE_NAME));
                    }
                    return false;
                }
            });
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
            // The back key is consumed without dismissing, so only the two buttons close this
            // dialog. Other keys return false without reaching the default handling.
            return (keyCode == KeyEvent.KEYCODE_BACK);
        }
    }
}
