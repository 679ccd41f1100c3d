/*
 * Shows a full-screen dialog that steps through the drawables splash_0 … splash_(N-1), where N is
 * Constants.SPLASH_SCREENS_COUNT, skipping any that are missing. start() builds the list, shows
 * the first image and starts a SplashTask. Each task waits mShowTime ms, then calls showNextSplash
 * on the UI thread. A touch down also calls showNextSplash, which cancels the running timer first,
 * and after the last image the dialog dismisses itself.
 */
package com.ixviro.misc;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixviro.core.Constants;

import java.util.ArrayList;
import java.util.List;

public class CFSplashDialog extends Dialog {
	private static final String SPLASH_NAME_MASK = "splash_";
	
	private ImageView mSplashImage;
	private AsyncTask<Void, Void, Void> mSplashTask;
	private List<String> mSplashList = new ArrayList<String>();
	/**
	 * Index of the next image to show; start() leaves it at 1 after showing the first.
	 */
	private int mCurrentSplashId;
	private int mSplashCount;
	
	private Context mContext;
	private int mShowTime;

	public CFSplashDialog(Context context, int showTime) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen); 
		
		mContext = context;
		mShowTime = showTime;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean result = false;
    	
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	showNextSplash();
        	result = true;
        }
        return result;
	}
	
	/**
	 * With a count of 3 where only splash_0 and splash_2 exist, the list becomes [splash_0,
	 * splash_2] and mSplashCount is 2.
	 */
	private void createSplashList() {
		if (mSplashList.size() > 0) mSplashList.clear();
		
		mSplashCount = 0;
		for (int i = 0; i < Constants.SPLASH_SCREENS_COUNT; i++) {
			String curSplash = SPLASH_NAME_MASK.concat(String.valueOf(i));
			
			int resId = mContext.getResources().
					getIdentifier(curSplash, "drawable", Constants.PACKAGE_NAME);
			
			if (resId > 0) {				
				mSplashList.add(curSplash);
				mSplashCount++;
			}
		}
	}
	
	public CFSplashDialog start() {
		// A non-null task means the sequence has already begun.
		if (mSplashTask != null) return this;	// Guard against multiple start calls
		
		if (mSplashList.isEmpty()) createSplashList();
		
		// With no splash drawables nothing is shown, and the dialog is still returned for
		// chaining.
		if (mSplashCount > 0) {
			setContentView(getIdentifierFromR("layout", "layout_splash"));
						
			mSplashImage = (ImageView)findViewById(getIdentifierFromR("id", "splash_image"));
			try {
				mSplashImage.setImageResource(
						getIdentifierFromR("drawable", mSplashList.get(mCurrentSplashId++)));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}  catch (SecurityException e) {
				e.printStackTrace();
			} finally {
				// The dialog is shown and the timer started even if setting the image threw.
				show();
				mSplashTask = new SplashTask().execute();
			}			
		}
		
		return this;
	}
	
	public void showNextSplash() {
		if (mSplashTask != null && mSplashTask.getStatus() == AsyncTask.Status.RUNNING) {
			// cancel(true) interrupts the wait in doInBackground, and a cancelled AsyncTask skips
			// onPostExecute, so the image is not advanced twice.
			mSplashTask.cancel(true);	
		}
		
		if (mCurrentSplashId < mSplashCount) {
			try {
				mSplashImage.setImageResource(
						getIdentifierFromR("drawable", mSplashList.get(mCurrentSplashId)));
				
				mSplashTask = new SplashTask().execute();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}  catch (SecurityException e) {
				e.printStackTrace();
			} finally {
				// The index advances even when the resource throws, so a bad image is skipped. In
				// that case no new timer is started and the next step waits for a touch.
				mCurrentSplashId++;
			}						
		} else {
			dismiss();
		}
	}
	
	public int getIdentifierFromR(String group, String value) {
		return mContext.getResources().
			getIdentifier(value, group, Constants.PACKAGE_NAME);
	}
	
	private class SplashTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Waits in 100 ms steps until the total reaches mShowTime; 2500 gives 25 waits.
			// Because it is a do-while, a value of 0 or less still waits 100 ms once.
			long sleepTime = 0;
			
			do {
				try {
					synchronized (this) {
						this.wait(100);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					return null;
				} finally {
					sleepTime += 100;	
				}
			} while (sleepTime < mShowTime);
			
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
		
		@Override
		protected void onPostExecute(Void result) {
			showNextSplash();
		}
		
	}
}
