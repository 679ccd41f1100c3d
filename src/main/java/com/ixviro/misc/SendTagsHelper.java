/*
 * Sends one launch tag per call through PushManager.sendTags on a background AsyncTask and records
 * progress as a string resource id. mTask doubles as the busy flag: it is set in submitTags and
 * cleared by the success or error callback, so only one send is in flight at a time. All shared
 * fields are read and written under mSyncObject.
 */
package com.ixviro.misc;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.exception.PushWooshException;
import com.arellomobile.android.push.tags.SendPushTagsCallBack;
import com.ixviro.core.Constants;

import java.util.HashMap;
import java.util.Map;

public class SendTagsHelper implements SendPushTagsCallBack
{

	
	private final Object mSyncObject = new Object();
	
	private AsyncTask<Void, Void, Void> mTask;
	/**
	 * Holds a string resource id (0 if missing), not the status text itself.
	 */
	private int mSendTagsStatus;
	private Resources resources;

	public boolean canSendTags()
	{
		synchronized(mSyncObject)
		{
			return mTask == null;
		}
	}
	
	public void submitTags(Context context, final String wpId)
	{
		synchronized(mSyncObject)
		{
			// canSendTags takes the same lock again, which is allowed because Java monitors are
			// reentrant.
			if (canSendTags())
			{
				resources = context.getResources();
				mSendTagsStatus = resources.getIdentifier("status_started", "string", Constants.PACKAGE_NAME);
				
				final Map<String, Object> tags = generateTags(wpId);
				mTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						PushManager.sendTags(context, tags, SendTagsHelper.this);					
						return null;
					}
				};
				mTask.execute();
			}
		}
	}
	
	public int getSendTagsStatus()
	{
		int result;
		synchronized(mSyncObject)
		{
			result = mSendTagsStatus;
		}
		return result;
	}

	public void taskStarted()
	{

		synchronized(mSyncObject)
		{
			// Relies on resources having been set by an earlier submitTags call.
			mSendTagsStatus = resources.getIdentifier("status_started", "string", Constants.PACKAGE_NAME);
		}

	}

	public void onSentTagsSuccess(Map<String, String> skippedTags)
	{

		synchronized(mSyncObject)
		{
			mSendTagsStatus = resources.getIdentifier("status_success", "string", Constants.PACKAGE_NAME);
			mTask = null;
		}

	}

	@Override
	public void onSentTagsError(PushWooshException t)
	{
		
		synchronized(mSyncObject)
		{
			mSendTagsStatus = resources.getIdentifier("status_error", "string", Constants.PACKAGE_NAME);
			if (t != null)
				t.printStackTrace();
			mTask = null;
		}

	}
	
	
	private Map<String, Object> generateTags(final String wpId) {
        Map<String, Object> tags = new HashMap<String, Object>();
        // For wpId "42" the key is "TAG_42_LAUNCHED", and the value is the current Unix time in
        // seconds, cast to int.
        tags.put("TAG_" + wpId + "_LAUNCHED", (int) (System.currentTimeMillis() / 1000));
        return tags;
    }
}
