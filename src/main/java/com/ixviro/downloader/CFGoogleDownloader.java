/*
 * Runs the download of the game's expansion file and shows its progress screen inside the host
 * activity. start() asks the downloader library whether a download is needed and, only then,
 * replaces the activity content with a layout whose views, sounds and animation are all looked up
 * by resource name. The service reports back through onServiceConnected, onDownloadStateChanged
 * and onDownloadProgress, which update the status text, progress bar and effects. When the state
 * reaches completed, validateResourceFiles checks each zip entry's CRC on a background thread, may
 * move the file, then schedules a relaunch and kills the process. Order matters: the constructor
 * sets the static display and version code, initializeClientStub must run before the service
 * connects, and createInterface must bind the views before any callback touches them.
 */
package com.ixviro.downloader;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welberex.tomi3.full.CFMainActivity;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.ixviro.core.Constants;
import com.ixviro.core.Settings;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Client side of the downloader service; every method casts mContext to Activity, and the
 * notification intent also needs it to be a CFMainActivity.
 */
public class CFGoogleDownloader implements IDownloaderClient {

	/**
	 * Percentage points between progress effects, so with effects at 3% the next ones wait until
	 * 13%.
	 */
	private static final int PROGRESS_EFFECTS_STEP = 10;
	/**
	 * Last state passed to setState; starts at 0, so the first real state always updates the
	 * status text.
	 */
	private int mState;

	private TextView mStatusText;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;

	private ImageView mScreenShot1;
	private ImageView mScreenShot2;
	/**
	 * Keys run from 1 to mShotsCount with no gaps, because createShotList increments the count
	 * before each put.
	 */
	private SparseArray<String> mShotsList = new SparseArray<String>();
	private int mShotsCount;
	private int mShotScreen;
	/**
	 * Share of the percent range per screenshot, e.g. 3 shots give 100 / 3 = 33; 0 when no shot
	 * drawables exist.
	 */
	private int mShotPercentStep;

	private ImageView mShadowImage;
	private AnimationDrawable mShadowAnimation;

	private View mDashboard;

	private View mDownloaderView;

	private View mCellMessage;

	private Button mWiFiSettingsButton;
	private Button mOverCellularButton;

	private ProgressBar mPB;

	/**
	 * Flipped by the progress-bar click and set by each state change; decides whether the next
	 * click resumes or pauses.
	 */
	private boolean mStatePaused;

	/**
	 * Stays null until onServiceConnected, so handlers that use it either check for null or rely
	 * on the connection having happened.
	 */
	public IDownloaderService mRemoteService;
	
	/**
	 * Set by a progress-bar click during validation; the background loop checks it after every
	 * buffer and then returns true, which onPostExecute handles the same as a passed check.
	 */
	public boolean mCancelValidation;
	
	private Context mContext;
	private static final String LOG_TAG = "GooglePlayDownloader";
	/**
	 * Weight of the newest sample in the running verify speed: with an average of 100 bytes/ms and
	 * a sample of 200, the new average is 0.005 * 200 + 0.995 * 100 = 100.5.
	 */
	private static final float SMOOTHING_FACTOR = 0.005f;
	/**
	 * Static and set only by the constructor, so getScreenSize fails until an instance has been
	 * built.
	 */
	public static Display mDisplay;
	/**
	 * Progress percent at which effects play next; starting at 0 makes the first progress report
	 * play them.
	 */
	private long mEffectsPoint = 0;
	
	public boolean mServiceConnected = false;
	
	/**
	 * Created by initializeClientStub; onServiceConnected hands its messenger to the service, so
	 * it must exist before the connection.
	 */
	public IStub mDownloaderClientStub;
	
	public static final String SHOT_NAME_MASK = "scr_shot_";
	
	private SoundPool mSoundPool;
	/**
	 * Name the resource file gets in the obb directory or its data-directory mirror.
	 */
	private String mResourceFileName;
	
	/**
	 * Filled by each constructor call; getResourceFiles reads it only when first building its
	 * array, so a later change does not reach that array.
	 */
	private static int versionCode = 0;
	
	/**
	 * Built lazily with a single entry, which RESOURCE_FILE_INDEX selects.
	 */
	private static CFResourceFile[] mResourceFiles = null;
	public static final int RESOURCE_FILE_INDEX = 0;
	
	/**
	 * Static so the abort button and the restart path can cancel the same notification intent that
	 * start() created.
	 */
	private static PendingIntent mPendingIntent;

	/**
	 * The context must be an Activity, because the display comes from its window manager; the
	 * static display and version code are overwritten by each new instance.
	 */
	public CFGoogleDownloader(Context context, String resourceFileName) {
		mContext = context;
		mResourceFileName = resourceFileName;
		mDisplay = ((Activity) mContext).getWindowManager().getDefaultDisplay();				
		versionCode = getVersionCode();
	}
	
	/**
	 * The array is built once, from whatever versionCode holds at that moment, and the same array
	 * is returned on every later call.
	 */
	public static CFResourceFile[] getResourceFiles() {
        if(mResourceFiles == null) mResourceFiles = new CFResourceFile[] {
        new CFResourceFile("resources", true, CFGoogleDownloader.versionCode, 0L, false)
         };
        return mResourceFiles;
 }
	
	/**
	 * Builds an intent for the same activity class with the launch intent's action and categories;
	 * NEW_TASK with CLEAR_TOP brings back the running instance instead of stacking a new one.
	 * Returns null when no context is set.
	 */
	private Intent getIntentForNotification() {
		Intent intentToLaunchThisActivityFromNotification = null;
		if (mContext == null) {
			Log.e(LOG_TAG, "Context for notification intent is null!");
		} else {
			Intent launchIntent = ((CFMainActivity) mContext).getIntent();
			intentToLaunchThisActivityFromNotification = new Intent(mContext, mContext.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}
		}
		return intentToLaunchThisActivityFromNotification;
	}	
	
	/**
	 * FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request code 0.
	 * The library returns NO_DOWNLOAD_REQUIRED when the files are already present, and then no
	 * screen is built.
	 */
	public void start()
	{
		try {
			mPendingIntent = PendingIntent.getActivity(mContext, 0, getIntentForNotification(),
					PendingIntent.FLAG_UPDATE_CURRENT);
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
					this.mContext, mPendingIntent, CFGoogleDownloaderService.class);
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {				
				createInterface();
				// Plays sample id 1 once; playProgressEffects(0, 0) then fires the effects because
				// 0 <= 0, and its returned threshold of 10 is not stored, so mEffectsPoint stays
				// 0.
				mSoundPool.play(1, 1, 1, 1, 0, 1f);
				playProgressEffects(0, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A meta-data entry named CF_GOOGLE_DOWNLOADER_RES_VERSION_CODE overrides the package
	 * versionCode. The package value is used when the bundle is null or lacks the key, and 0 is
	 * returned when the context or package manager is missing or the package lookup fails.
	 */
	private int getVersionCode()
	{
		int versionCode = 0;
		try {
			if (null != mContext && null != mContext.getPackageManager()) {
				PackageManager pm = mContext.getPackageManager();
				String packageName = mContext.getPackageName();
				Bundle aBundle =
						pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
				int defaultVersionCode = pm.getPackageInfo(packageName, 0).versionCode;
				if(aBundle != null) {
					versionCode = aBundle.getInt(
						"CF_GOOGLE_DOWNLOADER_RES_VERSION_CODE", defaultVersionCode);
				} else {
					versionCode = defaultVersionCode;
				}
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * True only when every resource entry's expansion file exists with its expected size; it
	 * returns false at the first missing one.
	 */
	public boolean resourceFilesDelivered()
	{
		boolean bResult = false;
		
		for (CFResourceFile resFile : getResourceFiles())
		{
			String fileName = Helpers.getExpansionAPKFileName(mContext, resFile.mIsMain,
					resFile.mFileVersion);
			if ( !Helpers.doesFileExist(mContext, fileName, resFile.mFileSize, false) ) return bResult;
		} 
		
		bResult = true;
		return bResult;
	}
	
	/**
	 * Only the two external package types are checked; any other container type returns true
	 * without touching the file system.
	 */
	public boolean isCRPExists(Constants.ResourceTypes containerType)
	{
		if(containerType == Constants.ResourceTypes.EXTERNAL_PACKAGE_OBB)
		{	
		String obbDirectory = getResourcePath().getAbsolutePath();
		File lResourceFiles = new File(obbDirectory,
                mResourceFileName);		
		if(!lResourceFiles.exists()) return false;
		}
		
		if(containerType == Constants.ResourceTypes.EXTERNAL_PACKAGE)
		{	
		String obbDirectory = getResourcePath().getAbsolutePath();
		// replaceFirst swaps the first "/obb/" for "/data/", e.g. ".../Android/obb/pkg/" becomes
		// ".../Android/data/pkg/", the same mirror renameResFiles moves the file into.
		obbDirectory = obbDirectory.replaceFirst(File.separator + "obb" + File.separator, File.separator + "data" + File.separator);
		File lResourceFiles = new File(obbDirectory,
                mResourceFileName);		
		if(!lResourceFiles.exists()) return false;
		}
		
		return true;
	}
	
	/**
	 * Path is the external storage root plus the library's expansion path, the package name and a
	 * trailing separator.
	 */
	public File getResourcePath()
	{
		File lResPath = Environment.getExternalStorageDirectory();		
		lResPath = new File(lResPath.toString()
                + com.google.android.vending.expansion.downloader.Constants.EXP_PATH
                + mContext.getPackageName() + File.separator);
		return lResPath;
	}
	
	/**
	 * Moves the downloaded expansion file out of the obb directory into its data-directory mirror
	 * under mResourceFileName, creating that directory first; the result is whatever File.renameTo
	 * reports.
	 */
	private Boolean renameResFiles()
	{
		File lResPath = getResourcePath();
		File lResourceFiles = new File(lResPath, Helpers.getExpansionAPKFileName(mContext, getResourceFiles()[RESOURCE_FILE_INDEX].mIsMain,
                getResourceFiles()[RESOURCE_FILE_INDEX].mFileVersion));
		
		String resNewLocationPath  = lResPath.getAbsolutePath();
		resNewLocationPath = resNewLocationPath.replaceFirst(File.separator + "obb" + File.separator, File.separator + "data" + File.separator);
		File pd = new File(resNewLocationPath);
		if(!pd.exists()) pd.mkdirs();
		File lResourceFilesNew = new File(resNewLocationPath,
                mResourceFileName);
		
		Log.e(mContext.getPackageName(), "rename Res files from file = " + lResourceFiles.getAbsolutePath() + " to file = " + lResourceFilesNew.getAbsolutePath());			
		
		Boolean result = lResourceFiles.renameTo(lResourceFilesNew);
		Log.e(mContext.getPackageName(), "Result is " + result);			
		return result;
		}
	
	/**
	 * The text is replaced only on a real change, so repeated reports of one state cost nothing.
	 */
	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
		}
	}

	/**
	 * Sets the pause flag and chooses a status hint per state. For a state with no case of its
	 * own, such as the 0 passed by the progress-bar click, the default shows the resume hint when
	 * paused and the pause hint otherwise.
	 */
	private void setButtonPausedState(boolean paused, int newState) {
		mStatePaused = paused;
		int stringResourceID;
		
		// The percent label is only overwritten here; the next onDownloadProgress call puts the
		// number back after a resume.
		if (mStatePaused) {
			mProgressPercent.setText(getIdentifierFromR("string", "text_progress_paused"));			
		}

		switch (newState) {
		case IDownloaderClient.STATE_DOWNLOADING:
			stringResourceID = getIdentifierFromR("string", "text_press_progressbar_pause");
			break;

		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			stringResourceID = getIdentifierFromR("string", "text_press_progressbar_resume");
			break;

		case IDownloaderClient.STATE_CONNECTING:
			stringResourceID = getIdentifierFromR("string", "state_connecting");
			break;

		case IDownloaderClient.STATE_COMPLETED:
			stringResourceID = getIdentifierFromR("string", "state_completed");
			break;

		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
			stringResourceID = getIdentifierFromR("string", "text_not_connected");
			break;
		case IDownloaderClient.STATE_FAILED_CANCELED:
			stringResourceID = getIdentifierFromR("string", "state_failed_cancelled");
			break;
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
			stringResourceID = getIdentifierFromR("string", "state_failed_sdcard_full");
			break;
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			stringResourceID = getIdentifierFromR("string", "state_failed_unlicensed");
			break;
		case IDownloaderClient.STATE_IDLE:
			stringResourceID = getIdentifierFromR("string", "state_idle");
			break;

		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
		case IDownloaderClient.STATE_FAILED:
			stringResourceID = getIdentifierFromR("string", "state_paused_network_unavailable");
			break;

		case IDownloaderClient.STATE_PAUSED_ROAMING:
			stringResourceID = getIdentifierFromR("string", "state_paused_roaming");
			break;

		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			stringResourceID = getIdentifierFromR("string", "state_paused_sdcard_unavailable");
			break;

		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			stringResourceID = getIdentifierFromR("string", "state_paused_wifi_disabled");
			break;
		default:
			stringResourceID = paused ? getIdentifierFromR("string", "text_press_progressbar_resume")
					: getIdentifierFromR("string", "text_press_progressbar_pause");
			break;
		}
		mStatusText.setText(stringResourceID);// update status text
	}

	/**
	 * Returns false and leaves an error message on screen when the file could not be moved;
	 * onPostExecute then skips the restart.
	 */
	private boolean postDownloadProcessing() {		
		if(!renameResFiles()) {
			mStatusText.setText("Error prepare resources: maybe you have no permission to write on sdcard! Try to press on the progressbar for exit and restart the game later.");
			return false;
		}
		return true;
	}
	
	/**
	 * Integer division truncates each side to whole inches before squaring, e.g. 1080 px / 480 dpi
	 * = 2 and 1920 / 480 = 4, giving sqrt(4 + 16) ≈ 4.47.
	 */
	public static float getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		mDisplay.getMetrics(metrics);

		int width = metrics.widthPixels / metrics.densityDpi;
		int height = metrics.heightPixels / metrics.densityDpi;

		return (float) Math.sqrt(width * width + height * height);
	}

	/**
	 * Scales each label's text size by the diagonal from getScreenSize; any exception, such as a
	 * missing view, is printed and the remaining labels keep their sizes.
	 */
	private void screenAdaptation() {

		float screenDiagonal = getScreenSize();
		try {
			TextView percentText = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
					"progressAsPercentage"));
			percentText.setTextSize(screenDiagonal * Constants.DOWNLOAD_PERCENT_TEXT_SIZE_MULTIPLIER);

			TextView fractionText = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
					"progressAsFraction"));
			fractionText.setTextSize(screenDiagonal * Constants.DOWNLOAD_FRACTION_TEXT_SIZE_MULTIPLIER);

			mStatusText.setTextSize(screenDiagonal * Constants.DOWNLOAD_STATUS_TEXT_SIZE_MULTIPLIER);

			TextView speedText = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
					"progressAverageSpeed"));
			speedText.setTextSize(screenDiagonal * Constants.DOWNLOAD_SPEED_TEXT_SIZE_MULTIPLIER);

			TextView timeText = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
					"progressTimeRemaining"));
			timeText.setTextSize(screenDiagonal * Constants.DOWNLOAD_TIME_TEXT_SIZE_MULTIPLIER);

			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the next threshold. Starting at 0 with progress 3, the effects play and 13 comes
	 * back; at 12 nothing happens; at 13 they play again and 23 comes back.
	 */
	private long playProgressEffects(long progressPercent, long playAtProgressPercent) {
	    if(playAtProgressPercent <= progressPercent) {
			playAtProgressPercent = progressPercent + PROGRESS_EFFECTS_STEP;
			playVisualEffects();
			playSoundEffects();
	    }
	    return playAtProgressPercent;
	}
	
	/**
	 * Picks sample 1, 2 or 3: random * 10 / 3 truncates to 0–3 and 0 is raised to 1. So random
	 * below 0.6 gives 1, from 0.6 to 0.9 gives 2, and 0.9 or more gives 3, e.g. 0.95 → 3.17 → 3.
	 */
	public void playSoundEffects()
	{
		int atmosphereSnd = (int) Math.abs((Math.random()*10) / 3);
		if(atmosphereSnd < 1) atmosphereSnd = 1;
		mSoundPool.setRate(atmosphereSnd, (float) Math.random());
		mSoundPool.play(atmosphereSnd, 1, 1, 1, 0, 1f);
	}
	
	/**
	 * Stopping first makes start replay the frame animation from its first frame; before
	 * createInterface the field is null and nothing happens.
	 */
	public void playVisualEffects()
	{
		if (mShadowAnimation != null) { 
			mShadowAnimation.stop();
			mShadowAnimation.start();
		}
	}

	/**
	 * Replaces the activity's whole content with the download layout and binds every view the
	 * callbacks use. Only the Wi-Fi and cellular buttons are treated as optional; the other views
	 * are used as if the layout always has them.
	 */
	private void createInterface() {
		
		createShotList();
		mShotPercentStep = mShotsCount > 0 ? (100 / mShotsCount) : 0;
	
		mShotScreen = 1;		
		
		((Activity) mContext).setContentView(getIdentifierFromR("layout", "layout_downloader"));

		mDownloaderView = ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"layout_downloader"));

		mPB = (ProgressBar) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"progressBar"));
		
		mStatusText = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"textStatus"));
		
		mProgressFraction = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"progressAsFraction"));
		
		mProgressPercent = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"progressAsPercentage"));
		
		mAverageSpeed = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"progressAverageSpeed"));
		
		mTimeRemaining = (TextView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"progressTimeRemaining"));
		
		mDashboard = ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"layoutStatus"));
		
		mScreenShot1 = (ImageView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"imageScreen1"));
		
		mScreenShot2 = (ImageView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"imageScreen2"));

		// Toggles the service between paused and running and flips the local flag right away,
		// without waiting for the service's state report.
		mPB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (null != mRemoteService) {
					if (mStatePaused) {
						mRemoteService.requestContinueDownload();
					} else {
						mRemoteService.requestPauseDownload();
					}
					setButtonPausedState(!mStatePaused, 0);
				} else {
					mStatusText.setText(getIdentifierFromR("string", "text_not_connected"));
				}
			}
		});

		// Panel offered when the service waits for cellular permission; onDownloadStateChanged
		// shows or hides it.
		mCellMessage = ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"approveCellular"));
		
		mWiFiSettingsButton = (Button) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"wifiSettingsButton"));
		
		if (mWiFiSettingsButton != null) {
			mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			});
		}

		mOverCellularButton = (Button) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"resumeOverCellular"));
		
		if (mOverCellularButton != null) {
			mOverCellularButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Allows cellular data, resumes the download and hides the panel; this uses
					// mRemoteService without a null check, so the service must already be
					// connected.
					mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
					mRemoteService.requestContinueDownload();
					mCellMessage.setVisibility(View.GONE);
				}
			});
		}
		
		mShadowImage = (ImageView) ((Activity) mContext).findViewById(getIdentifierFromR("id",
				"image_shadow"));
				
		// The drawable named shadow_anim has to be an AnimationDrawable, or the cast on the next
		// lookup throws.
		mShadowImage.setBackgroundResource(getIdentifierFromR("drawable", "shadow_anim"));
	
		mShadowAnimation = (AnimationDrawable) mShadowImage.getBackground();
		
		mShadowAnimation.start();
		
		// One stream on the music channel; the three lightning samples are loaded in order and
		// played by id from playSoundEffects.
		mSoundPool  = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
		mSoundPool.load(mContext, getIdentifierFromR("raw", "snd_lightning_1"), 1);
		mSoundPool.load(mContext, getIdentifierFromR("raw", "snd_lightning_2"), 1);
		mSoundPool.load(mContext, getIdentifierFromR("raw", "snd_lightning_3"), 1);		
		
		// A tap anywhere on the download screen also plays the effects.
		mDownloaderView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {				
				playSoundEffects();
				playVisualEffects();
			}
		});
		
		screenAdaptation();

	}

	private void validationProgressUpdate(int curVal) {
	}

	/**
	 * Starts the check and returns true at once; the real outcome arrives in onPostExecute. The
	 * task is created and executed on the UI thread, where onDownloadStateChanged calls this for
	 * the completed state.
	 */
	public boolean validateResourceFiles() {
		AsyncTask<Object, DownloadProgressInfo, Boolean> task = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
			// Looked up when the task is built; when the download layout is not on screen, the UI
			// updates are skipped but the restart logic still runs.
			private View lDownloaderLayout = ((Activity)mContext).findViewById(getIdentifierFromR("id",
			"layout_downloader"));			
			
			// Shows the dashboard and redirects the progress-bar click so it only sets the cancel
			// flag during the check.
			protected void onPreExecute() {
				if (lDownloaderLayout != null) {
					mDashboard.setVisibility(View.VISIBLE);
					mCellMessage.setVisibility(View.GONE);

					mStatusText.setText(getIdentifierFromR("string", "text_verifying_download"));
					mPB.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {							
							mCancelValidation = true;		
						}
					});
				}
				super.onPreExecute();
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				// Each file must first exist with its expected size. For zip files, the compressed
				// sizes of all entries are summed as the progress total, and each entry whose
				// stored CRC is not -1 is read in full and compared.
				for (CFResourceFile resFile : getResourceFiles()) {
					String fileName = Helpers.getExpansionAPKFileName(mContext, resFile.mIsMain,
							resFile.mFileVersion);

					if (!Helpers.doesFileExist(mContext, fileName, resFile.mFileSize, false))
						return false;
					if (resFile.mIsZip) {
						// Builds the absolute path of the expansion file that ZipResourceFile
						// opens.
						String fileName1 = Helpers.generateSaveFileName(mContext, fileName);
						byte[] buf = new byte[UPDATE_BUFF_SIZE];
						try {
							ZipResourceFile expansionFile = new ZipResourceFile(fileName1);

							ZipResourceFile.ZipEntryRO[] entries = expansionFile.getAllEntries();
							// Calculate the total compressed length
							long totalCompressedLength = 0;
							for (ZipResourceFile.ZipEntryRO entry : entries) {
								totalCompressedLength += entry.mCompressedLength;
							}

							float averageVerifySpeed = 0;
							long totalBytesRemaining = totalCompressedLength;
							long timeRemaining;

							for (ZipResourceFile.ZipEntryRO entry : entries) {
								if (-1 != entry.mCRC32) {
									long length = entry.mUncompressedLength;
									CRC32 crc = new CRC32();
									DataInputStream dis = null;
									try {
										dis = new DataInputStream(
												expansionFile.getInputStream(entry.mFileName));
										

										long startTime = SystemClock.uptimeMillis();
										while (length > 0) {
											// Reads min(remaining, 256 KB) per pass, so a 600 KB
											// entry is read as 256, 256 and 88 KB.
											int seek = (int) (length > buf.length ? buf.length : length);
											dis.readFully(buf, 0, seek);
											crc.update(buf, 0, seek);
											length -= seek;
											long currentTime = SystemClock.uptimeMillis();
											long timePassed = currentTime - startTime;
											// A sample is taken only when at least one millisecond
											// has passed, which avoids dividing by zero; speed is
											// bytes per millisecond.
											if (timePassed > 0) {
												float currentSpeedSample = (float) seek / timePassed;
												// The first sample seeds the average directly, so it
												// does not start near zero.
												if (0 != averageVerifySpeed) {
												averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR)
														* averageVerifySpeed;													
												} else {
													averageVerifySpeed = currentSpeedSample;
												}
												totalBytesRemaining -= seek;
												// Bytes left divided by bytes per millisecond gives
												// the remaining time in milliseconds.
												timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);												
												publishProgress(new DownloadProgressInfo(
														totalCompressedLength,
														totalCompressedLength - totalBytesRemaining,
														timeRemaining,
														averageVerifySpeed));
											}
											// Resetting the start time makes each sample measure
											// only the latest chunk.
											startTime = currentTime;
											if(mCancelValidation) return true;
										}
										// A mismatch fails the whole check at once; the finally
										// block still closes the stream.
										if (crc.getValue() != entry.mCRC32) {
											Log.e("LVLDL", "CRC does not match for entry: "
													+ entry.mFileName);
											Log.e("LVLDL",
													"In file: " + entry.getZipFileName());
											return false;
										}
									} finally {
										if (dis != null) {
											dis.close();															
										}
									}
								}
							}
														
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
					}
				}
				return true;
			}

			// Reuses onDownloadProgress, so verification drives the same labels, progress bar and
			// effects as the download.
			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {				
				onDownloadProgress(values[0]);				
				super.onProgressUpdate(values);
			}
			
			
			// On success the bar's click closes the activity. Unless the container type is the OBB
			// one, the file is then moved into the data directory. When that works and the context
			// is a CFMainActivity, an alarm relaunches the activity about a second later and the
			// process is killed.
			protected void onPostExecute(Boolean result) {
				if (result) {
					if (lDownloaderLayout != null) {
						mDashboard.setVisibility(View.VISIBLE);
						mCellMessage.setVisibility(View.GONE);	
						mStatusText.setText(mContext.getString(getIdentifierFromR("string",
						"text_validation_complete")) + ". " + mContext.getString(getIdentifierFromR("string","text_press_progressbar_close")));
					
					mPB.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							((Activity)mContext).finish();
						}
					});
					
					}					
					// Stays true for the OBB container type, since that file is used where the
					// download left it.
					boolean lResourcesReady = true;
					if (Settings.RESOURCE_CONTAINER_TYPE != Constants.ResourceTypes.EXTERNAL_PACKAGE_OBB) {
						lResourcesReady = postDownloadProcessing();
					}
					if(lResourcesReady && mContext instanceof CFMainActivity)
					{											
						// The download's notification intent is cancelled; the relaunch uses its
						// own request code 6667 with FLAG_CANCEL_CURRENT, so a stale pending
						// intent is replaced.
						if(mPendingIntent != null) mPendingIntent.cancel();
						
						// Schedule a restart of the activity and kill the current process
						PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 6667, getIntentForNotification(), PendingIntent.FLAG_CANCEL_CURRENT);
					     AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
					     mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
					     android.os.Process.killProcess(android.os.Process.myPid());						
					}										
				} else {
					// On failure the message asks the user to tap the bar, and the tap closes the
					// activity.
					if (lDownloaderLayout != null) {
						mDashboard.setVisibility(View.VISIBLE);
						mCellMessage.setVisibility(View.GONE);	
						mStatusText.setText(mContext.getString(getIdentifierFromR("string",
						"text_validation_failed")) + ". " + mContext.getString(getIdentifierFromR("string","text_press_progressbar_close")));
					mPB.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							((Activity)mContext).finish();
						}
					});
					}
				}
				super.onPostExecute(result);
			}
			
		};
		
		task.execute(new Object());
		return true;
	}
	
	/**
	 * Checks the drawables scr_shot_0 up to SCREEN_SHOTS_COUNT - 1 in the package, and
	 * getIdentifier gives 0 for a missing name. Only existing ones are stored, so with shots 0 and
	 * 2 present, key 1 is scr_shot_0 and key 2 is scr_shot_2.
	 */
	public void createShotList()
	{
		if(mShotsList.size() > 0) mShotsList.clear();
		mShotsCount = 0;
		
		for (int i = 0; i < Constants.SCREEN_SHOTS_COUNT; i++) {

			String resName = CFGoogleDownloader.SHOT_NAME_MASK.concat(String
					.valueOf(i));
			int resID = mContext.getResources().getIdentifier(resName,
					"drawable", Constants.PACKAGE_NAME);
			if (resID > 0) {
				mShotsCount++;
				mShotsList.put(mShotsCount, resName);
			}
		}
	}
	
	/**
	 * Must be called before the service connects, because onServiceConnected reads the stub's
	 * messenger.
	 */
	public void initializeClientStub()
	{		
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, CFGoogleDownloaderService.class);
	}

	/**
	 * Connect the stub to our service on start.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		// The proxy sends commands to the service, and passing the stub's messenger tells the
		// service where to deliver state and progress callbacks.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		mServiceConnected = true;
	}
	

	/**
	 * The download state should trigger changes in the UI.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		// The status text is updated first. The switch then decides the pause flag and the
		// cellular panel. showDashboard starts true and no case clears it, so the dashboard always
		// ends up visible.
		setState(newState);

		boolean showDashboard = true;
		boolean showCellMessage = false;
		boolean paused;

		Log.d(LOG_TAG, "onDownloadStateChanged.STATE="
				+ mContext.getString(Helpers.getDownloaderStringResourceIDFromState(newState)));

		switch (newState) {
		case IDownloaderClient.STATE_IDLE:
			paused = false;
			break;
		case IDownloaderClient.STATE_CONNECTING:
		case IDownloaderClient.STATE_FETCHING_URL:
			showDashboard = true;
			paused = false;
			break;
		case IDownloaderClient.STATE_DOWNLOADING:
			paused = false;
			showDashboard = true;
			break;

		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			paused = true;
			showDashboard = true;
			break;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			showDashboard = true;
			paused = true;
			showCellMessage = true;
			break;

		case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
			paused = true;
			break;
		case IDownloaderClient.STATE_PAUSED_ROAMING:
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
			paused = true;
			break;
		// Completion hands over to validation and returns before the visibility and button updates
		// below.
		case IDownloaderClient.STATE_COMPLETED:
			validateResourceFiles();
			return;
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:					
			paused = true;
			break;			
			
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
		case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
			paused = true;
			break;

		default:
			paused = true;
			showDashboard = true;
		}

		// Views are touched only when their visibility actually changes.
		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (mDashboard.getVisibility() != newDashboardVisibility) {
			mDashboard.setVisibility(newDashboardVisibility);
		}
		int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
		if (mCellMessage.getVisibility() != cellMessageVisibility) {
			mCellMessage.setVisibility(cellMessageVisibility);
		}

		setButtonPausedState(paused, newState);
	}
	
	/**
	 * Resolves a resource by name in Constants.PACKAGE_NAME; it yields 0 when no such resource
	 * exists.
	 */
	private int getIdentifierFromR(String group, String value)
	{
		return mContext.getResources().getIdentifier(value, group, Constants.PACKAGE_NAME);
	}
   	
   	public void setScreenShots(long progressbarPosition)
   	{
   	} 
	
	/**
	 * 256 KB, or 262,144 bytes, read per pass during the CRC check.
	 */
	private static final int UPDATE_BUFF_SIZE = 256 * 1024;

	/**
	 * Sets the state of the various controls based on the progressinfo object sent from the
	 * downloader service.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		mAverageSpeed.setText(mContext.getString(getIdentifierFromR("string", "kilobytes_per_second"),
				Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(mContext.getString(getIdentifierFromR("string", "time_remaining"),
				Helpers.getTimeRemaining(progress.mTimeRemaining)));

		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
		mProgressFraction.setText(Helpers.getDownloadProgressString(progress.mOverallProgress,progress.mOverallTotal));
		
		
		long progressBoundary = (progress.mOverallProgress * 100 / progress.mOverallTotal) ;
		setScreenShots(progressBoundary);
		
		// Stores the returned threshold, so the effects fire about once every 10 percent.
		mEffectsPoint = playProgressEffects(progressBoundary, mEffectsPoint);
	}
		
	/**
	 * The null check covers the case where no download was needed and createInterface never built
	 * the pool.
	 */
	public void releaseSounds()
	{
		if (mSoundPool != null) mSoundPool.release();
	}
	
	/**
	 * Runs on the UI thread so it can be called from any thread. It pauses the download before
	 * showing the confirmation, and closing the dialog without aborting resumes it.
	 */
	public void cancelDownloadDialog()
	{
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {				
				
				if(mRemoteService != null)
				{
					mRemoteService.requestPauseDownload();
				}
				
				Dialog dialog = new CancelDownloadDialog(mContext);
				screenAdaptation();
				dialog.show();				
			}			
		});	
	}
	
	/**
	 * Fullscreen confirmation dialog: yes aborts the download and exits the process, while no or a
	 * touch outside the panel closes it and resumes.
	 */
	private class CancelDownloadDialog extends Dialog {
		
		private Button lButton1;
		private Button lButton2;
		private Dialog lDialog;
		private View lDialogLayout;
		private boolean lLayoutClicked;
		private boolean lAbortDownload = false;		

		public CancelDownloadDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			setContentView(getIdentifierFromR("layout", "dialog_cancel_download"));
			lDialog = this;
			
			lDialogLayout = findViewById(getIdentifierFromR("id", "layout_dialog_cancel_download"));
			lLayoutClicked = false;
			// Returns false so the touch still reaches onTouchEvent, which then sees the flag.
			lDialogLayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					lLayoutClicked = true;
					return false;
				}
			});
			
			float screenDiagonal = getScreenSize();
			
			TextView caption = (TextView)findViewById(getIdentifierFromR("id", "text_confirmation"));
			
			caption.setTextSize(screenDiagonal * Constants.DOWNLOAD_CANCEL_TEXT_SIZE_MULTIPLIER);
			
			lButton1 = (Button) findViewById(getIdentifierFromR("id","button_confirm_yes"));
			lButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// Setting the flag first stops the overridden dismiss from resuming the
					// download being aborted.
					lAbortDownload = true;
					if(mRemoteService != null)
					{
						mRemoteService.requestAbortDownload();
					}
					
					if(mPendingIntent != null) mPendingIntent.cancel();
					lDialog.dismiss();					
					System.runFinalizersOnExit(true);
				    // Ends the process right away with status 0 after the dialog is dismissed.
				    System.exit(0);					
				}
			});
			
			// Swaps the button image on press and release; returning false lets the click listener
			// still fire.
			lButton1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lButton1.setBackgroundResource(getIdentifierFromR("drawable", "button_yes_down"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						lButton1.setBackgroundResource(getIdentifierFromR("drawable", "button_yes_up"));
					}
					return false;
				}
			});
			
			lButton2 = (Button) findViewById(getIdentifierFromR("id","button_confirm_cancel"));
			lButton2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lDialog.dismiss();					
				}
			});
			
			lButton2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lButton2.setBackgroundResource(getIdentifierFromR("drawable", "button_no_down"));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						lButton2.setBackgroundResource(getIdentifierFromR("drawable", "button_no_up"));
					}
					return false;
				}
			});
			
			
		}
		
		/**
		 * A touch outside the dialog layout dismisses it. The layout's touch listener sets the
		 * flag and passes the touch on, which lets a touch on the panel itself be ignored once.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (lLayoutClicked) {
					lLayoutClicked = false;
				} else {
					this.dismiss();
					return true;
				}
			}
			return false;
		}
		
		@Override
		public void dismiss() {
			// Every way of closing the dialog passes through here, so any close other than the
			// abort button resumes the download.
			if(!lAbortDownload && mRemoteService != null) {
				mRemoteService.requestContinueDownload();				
			}
			super.dismiss();	
		}		
	}
	
	/**
	 * Walks the view tree depth-first, clearing each background drawable's callback so it no
	 * longer refers to its view, then removes each group's children after visiting them.
	 */
	private void unbindDrawables(View view) {
		Log.i("unbindDrawables", "unbindDrawables start");
		if (view == null) {
			Log.i("unbindDrawables", "View is Null");
			return;
		}

		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			Log.i("unbindDrawables", "unbindDrawables remove all views");

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
