/*
 * Supplies the key, salt and alarm receiver that the expansion-file DownloaderService base class
 * asks its subclass for. The key comes from a string resource once CFPromos has a helper context,
 * and from a built-in constant before that.
 */
package com.ixviro.downloader;

import com.ixviro.core.Constants;
import com.ixviro.misc.CFPromos;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class CFGoogleDownloaderService extends DownloaderService
{
    private static final String fakeKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000QIDAQAB";
    private static final String BASE64_PUBLIC_KEY = null;

  // You should also modify this salt
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  @Override
  public String getPublicKey()
  {
      // With CFPromos.mMiscHelper unset, the built-in fakeKey is returned. Otherwise the
      // "google_app_key" string is looked up by name in Constants.PACKAGE_NAME through the
      // helper's context.
      return (CFPromos.mMiscHelper == null) ? fakeKey : CFPromos.mMiscHelper.mContext.getString(CFPromos.mMiscHelper.mContext.getResources().getIdentifier("google_app_key", "string", Constants.PACKAGE_NAME));
  }

  @Override
  public byte[] getSALT()
  {
    return SALT;
  }

  @Override
  public String getAlarmReceiverClassName()
  {
    // The base service uses this class name to schedule its alarms, so the receiver class must
    // stay under this name and be declared in the manifest.
    return CFGoogleAlarmReceiver.class.getName();
  }
}
