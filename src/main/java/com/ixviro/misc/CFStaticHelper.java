package com.ixviro.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welberex.subscriber.SubscriberActivity;

/**
 * Keeps a context and a string for the static calls of CFPromos: the app name for the newsletter,
 * an intent action and address for the Amazon games page, the app name and the game's resource
 * folder for the misc helper.
 */
public class CFStaticHelper
{
	public Context mContext;
	public String mStrParam;
	public Uri mUri;
	public String mResourcePath;

	public CFStaticHelper(Context aContext, String aParam)
	{
		mContext = aContext;
		mStrParam = aParam;
	}

	public CFStaticHelper(Context aContext, String aAction, Uri aUri)
	{
		this(aContext, aAction);
		mUri = aUri;
	}

	public CFStaticHelper(Context aContext, String aParam, String aResourcePath)
	{
		this(aContext, aParam);
		mResourcePath = aResourcePath;
	}

	public void openURL()
	{
		Intent i = new Intent(mStrParam, mUri);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	public void startSubscriberActivity()
	{
		Intent i = new Intent(mContext, SubscriberActivity.class);
		i.putExtra(SubscriberActivity.EXTRA_APP_NAME, mStrParam);
		mContext.startActivity(i);
	}
}
