/*
 * Runs the Cocos2d-x game inside an Android activity and ties promotion, analytics and
 * resource-download helpers to its lifecycle. onCreate first fills the static CFPromos fields and
 * creates the downloader. It then checks external storage, free internal memory and the resource
 * container, in that order. Only an existing container leads to startGame, which builds the GL
 * view and edit text and shows them. The later lifecycle callbacks forward to the downloader stub,
 * Flurry, Chartboost, SponsorPay and the GL view; the GL view calls are guarded by mPlayGame,
 * which startGame sets.
 */
package com.welberex.tomi3.full;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.welberex.moregames.api.MoreGamesAction;
import com.welberex.moregames.api.NewContnentHelper;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.ixviro.core.Constants;
import com.ixviro.core.Settings;
import com.ixviro.downloader.CFGoogleDownloader;
import com.ixviro.misc.CFDialog;
import com.ixviro.misc.CFPromos;
import com.ixviro.misc.CFSplashDialog;
import com.ixviro.misc.CFStaticHelper;
import com.flurry.android.FlurryAgent;
import com.sponsorpay.sdk.android.SponsorPay;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.json.JSONException;
import org.json.JSONObject;

public class CFMainActivity extends Cocos2dxActivity implements MoreGamesAction
{
	/**
	 * Static, so it outlives a single activity instance; onCreate replaces it on each creation.
	 */
	private static CFGoogleDownloader cfGoogleDownloader;
	
	/**
	 * Static flag, so the splash appears only on the first startGame in the process, even if the
	 * activity is recreated.
	 */
	public static boolean mStartWithSplash = true;
	private CFSplashDialog mSplashScreen;
	
	/**
	 * Created only in startGame, so it stays null until then; onPause and onResume check mPlayGame
	 * before using it.
	 */
	private LuaGLSurfaceView mGLView;
	private Cocos2dxEditText mEditText;
	/**
	 * Root layout returned by prepareGame; changeSplashScreen does nothing while it is null.
	 */
	public static FrameLayout mGameScreen;
	public Context mMainContext = this;
	/**
	 * Becomes true only at the end of startGame, after mGLView exists.
	 */
	private boolean mPlayGame = false;
	
	/**
	 * gnustl_shared is loaded before game so that the game library's dependency on the shared C++
	 * runtime can be resolved.
	 */
	static 
	{
		System.loadLibrary("gnustl_shared");
        System.loadLibrary("game");
    }
	
	/**
	 * Only the first matching extra in the order listed produces a toast; a null intent or one
	 * without any of these keys shows nothing.
	 */
	private void checkMessage(Intent i){
        if(i != null){
            if(i.hasExtra("PUSH_RECEIVE_EVENT"))
                showMessage("push message is " + i.getExtras().getString("PUSH_RECEIVE_EVENT"));
            else if(i.hasExtra("REGISTER_EVENT"))
                showMessage("register");
            else if(i.hasExtra("UNREGISTER_EVENT"))
                showMessage("unregister");
            else if(i.hasExtra("REGISTER_ERROR_EVENT"))
                showMessage("register error");
            else if(i.hasExtra("UNREGISTER_ERROR_EVENT"))
                showMessage("unregister error");
        }
    }
	
	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The Amazon branch sets up store links. The Google branch sets up more-games, rating,
	 * AppsFlyer and billing. Any other provider goes to deviceProviderError. Chartboost is set up
	 * after the branch, so it runs for every provider.
	 */
	public void preparePromos()
    {
        CFPromos.mDeviceProvider    = mDeviceProvider;
		CFPromos.mNewsletterHelper  = new CFStaticHelper(this, getString(R.string.app_name));
		
		if(CFPromos.mDeviceProvider == Constants.DeviceProvider.AMAZON)
        {
            // The URI is amazon_apps_url, then the package name, then "&showAll=1", so the store
            // can list all apps.
            CFPromos.mAmazonGamesHelper = new CFStaticHelper(getApplicationContext(),
                                                             "android.intent.action.VIEW",
                                                             Uri.parse(getString(R.string.amazon_apps_url) + getPackageName() + "&showAll=1"));
            CFPromos.mRateDialogHelper  = new CFDialog(CFMainActivity.this, getString(R.string.amazon_apps_url) + getPackageName());
        }
		else if(CFPromos.mDeviceProvider == Constants.DeviceProvider.GOOGLE)
        {
            getString(R.string.push_woosh_app_id_full);
            getString(R.string.push_woosh_sender_id_full);
            
            CFPromos.mMoreGamesHelper   = new NewContnentHelper(this);
			CFPromos.mMoreGamesHelper.getModuleUpdates(this);
            
            CFPromos.mRateDialogHelper  = new CFDialog(CFMainActivity.this, getString(R.string.google_rate_url) + getPackageName());
            AppsFlyerLib.setAppsFlyerKey(getString(R.string.apps_flyer_key));
            AppsFlyerLib.sendTracking(CFMainActivity.this);
            // The Intent is limited to the com.android.vending package. BIND_AUTO_CREATE creates
            // the billing service when needed. onDestroy unbinds this same
            // CFPromos.mInAppServiceConn.
            bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                        CFPromos.mInAppServiceConn, Context.BIND_AUTO_CREATE);
        }
		else
			deviceProviderError(toString(), "preparePromos()");
		
		CFPromos.mChartBoost    = Chartboost.sharedChartboost();
		CFPromos.mChartBoost.onCreate(this, getString(R.string.chart_boost_id_full),
                                      getString(R.string.chart_boost_sign_full), null);
        CFPromos.mChartBoost.startSession();
    }
	
	/**
	 * Requires mEditText and mGLView to be created already, as startGame does before calling it.
	 * The edit text is added first and the GL view second, so in the FrameLayout the GL view is
	 * drawn on top of it.
	 */
	public FrameLayout prepareGame() {

        super.setPackageName(getApplication().getPackageName());

        ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        FrameLayout framelayout = new FrameLayout(this);
        framelayout.setLayoutParams(framelayout_params);

        ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        mEditText.setLayoutParams(edittext_layout_params);
        framelayout.addView(mEditText);

        // Gives the GL view the text field it uses for keyboard input.
        mGLView.setTextField(mEditText);
        framelayout.addView(mGLView);

        return framelayout;
    }
	public void changeSplashScreen(View v){
		if (mSplashScreen != null && mGameScreen != null){
			mSplashScreen.showNextSplash();
		}
	}
	
	 /**
	  * The splash dialog is built through runOnUiThread. When called from onCreate, which is
	  * already on the UI thread, it runs at once, before the game views are created.
	  */
	 public void startGame()
     {
		 if( mStartWithSplash)
         {
			 mStartWithSplash = false;
			 final Context activity = this;
			 runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 mSplashScreen = new CFSplashDialog(activity, Constants.EACH_SPLASH_TIME).start();
	             }			
			 });
         }
		 
	     mEditText = new Cocos2dxEditText(this);
	     mGLView = new LuaGLSurfaceView(this);
	     mGameScreen = prepareGame();
	     setContentView(mGameScreen);
	     mPlayGame = true;
     }
	 
	 /**
	  * Only MEDIA_MOUNTED counts as present, so storage mounted read-only is treated as missing.
	  */
	 public static boolean isExternalStoragePresent()
	 {
		 return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	 }
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	
    	// Set before preparePromos; onResume later reads CFPromos.mMiscHelper.mContext.
    	CFPromos.mMiscHelper    = new CFStaticHelper(this, getString(R.string.app_name), getMainResourcePath());  	
    	CFPromos.mContentResolver = getContentResolver();	
        
        // The client stub is initialised here so onStart can connect it.
        cfGoogleDownloader = new CFGoogleDownloader(this, getMainResourceName());
        cfGoogleDownloader.initializeClientStub();

        preparePromos();

        // The first failing check decides the outcome. Both error dialogs end the process whether
        // the user presses Ok or cancels.
        if(!isExternalStoragePresent())
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(getString(R.string.app_name).concat(" error!"))
			.setMessage("Can't read external storage! Please check that your external storage accessible, then try to launch again!")
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.runFinalizersOnExit(true);
					System.exit(0);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					System.runFinalizersOnExit(true);
					System.exit(0);
				}
			})
			.show();
        }
        else if(getFreeMemory(false) < Constants.SPACE_NEED_FOR_CACHE)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(" ")
			.setMessage("Insufficient internal storage!\n\n" +
                        "Please, free at least " + String.valueOf(Constants.SPACE_NEED_FOR_CACHE) + " mb internal memory")
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.runFinalizersOnExit(true);
					System.exit(0);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					System.runFinalizersOnExit(true);
					System.exit(0);
				}
			})
			.setIcon(R.drawable.logo)
			.show();
        }
        else if(cfGoogleDownloader.isCRPExists(Settings.RESOURCE_CONTAINER_TYPE))
        {
        	startGame();
        	Log.i("Cocos2dxActivity","Resource file exist");
        }
        else if(mDeviceProvider == Constants.DeviceProvider.GOOGLE)
        {
	        if(!cfGoogleDownloader.resourceFilesDelivered())
	        	cfGoogleDownloader.start();
	        else
	        	cfGoogleDownloader.validateResourceFiles();
        }
        else
        	Log.e("Cocos2dxActivity","Can't find game resources for current device provider!");
	}
    
    @Override
    protected void onStart() 
    {
    	// Keeps the screen on while the activity is visible.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// Nested checks, because the stub exists only after initializeClientStub has run.
    	if(cfGoogleDownloader != null)
            if (cfGoogleDownloader.mDownloaderClientStub != null)
                cfGoogleDownloader.mDownloaderClientStub.connect(this);
		FlurryAgent.onStartSession(CFMainActivity.this, getString(R.string.flurry_key_full));
		CFPromos.mChartBoost.onStart(this);
        super.onStart();
    }
    
    @Override
    protected void onStop() 
    {
        // Disconnects only when the stub exists and mServiceConnected is true.
        if(cfGoogleDownloader != null)
            if((cfGoogleDownloader.mDownloaderClientStub != null) && (cfGoogleDownloader.mServiceConnected == true))
                cfGoogleDownloader.mDownloaderClientStub.disconnect(this);
		FlurryAgent.onEndSession(CFMainActivity.this);
		CFPromos.mChartBoost.onStop(this);
        super.onStop();
    }
   
    @Override
    protected void onPause()
    {
    	// The GL view is paused only once the game has started.
    	if (mPlayGame){
    		mGLView.onPause();
    	}
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	if (mPlayGame){
    		mGLView.onResume();
    	}
        
    	// SponsorPay is started again on each resume. A RuntimeException from it is logged and the
    	// resume continues.
    	try
		{// check for avaliable SponsorPay credits
    		SponsorPay.start(getString(R.string.sponsor_pay_app_id), null,
    						 getString(R.string.sponsor_pay_security_token), getApplicationContext());
			SponsorPayPublisher.requestUnlockItemsStatus(CFPromos.mMiscHelper.mContext.getApplicationContext(),
                                                         CFPromos.mSponsorPayListener);
		}
		catch (RuntimeException re)
		{// SponsorPay service failed!
		    Log.e("Cocos2dxActivity", re.getMessage());
		}

        super.onResume();
    }
   
	@Override
	public void processNewData(int secondaryGamesAmount, int newsAmount) {
	}
    
    @Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Sets the cancel flag so validation in progress can stop, then releases the downloader's
		// sounds.
		cfGoogleDownloader.mCancelValidation = true;
		cfGoogleDownloader.releaseSounds();
        if(CFPromos.mMoreGamesHelper!=null)
			CFPromos.mMoreGamesHelper.stopServiceConnection();
		// Unbinds only when a billing service object has been stored.
		if (CFPromos.mInAppService != null) {
            unbindService(CFPromos.mInAppServiceConn);
        }
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The extra is read before the result code is checked.
        if (requestCode == 80862618)
        {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK)
            {
                //track purchase event with AppsFlyer
                AppsFlyerLib.setCurrencyCode(CFPromos.mCurrencyCode);
                // Sends the purchase event to AppsFlyer with the currency and price held in
                // CFPromos, before the game is marked as purchased.
                AppsFlyerLib.sendTrackingWithEvent(this, getString(R.string.apps_flyer_key), "purchase", CFPromos.mFullGamePrice);
                
                // The full game was purchased.
            	setGamePurchased();
                // Show the purchased item id to the user.
                try
                {
                    // If the purchase data cannot be parsed, only a stack trace is printed.
                    // setGamePurchased has already run, so the purchase still counts.
                    JSONObject jo = new JSONObject(purchaseData);
                    String strSku = jo.getString("productId");

                    Toast.makeText(this, 
                                   getString(R.string.purchase_complete)+ " " + strSku,
                                   Toast.LENGTH_LONG).show();
                    
                }
                catch(JSONException e)
                { e.printStackTrace(); }
            }
            else {
            	Log.e("Cocos2dxActivity", "Bought was failed!");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // The new intent is made current for checkMessage, then replaced by an empty one so later
        // getIntent calls no longer carry the push extras.
        setIntent(intent);
        checkMessage(intent);
        setIntent(new Intent());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back while the downloader layout is present cancels the download dialog and consumes the
    	// key. Otherwise the default handling applies.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		View downloaderLayout = findViewById(R.id.layout_downloader);
    		if (downloaderLayout != null)
    		{
    			cfGoogleDownloader.cancelDownloadDialog();
    			return true;
    		}
    	}

		return super.onKeyDown(keyCode, event);
    }
}
