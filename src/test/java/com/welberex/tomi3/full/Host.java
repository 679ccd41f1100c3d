package com.welberex.tomi3.full;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.android.vending.billing.PlayStoreBillingService;
import com.ixviro.downloader.CFGoogleDownloaderService;
import com.ixviro.misc.CFPromos;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part of a run, as Android does it around the app: storage, the expansion file, the
 * download service created on bind and started on request, the Play Store's billing service, and
 * the background threads of AsyncTasks, queued until runBackgroundWork.
 */
public final class Host
{
    public static ServiceController<CFGoogleDownloaderService> downloader;

    private static final List<Runnable> backgroundWork = new ArrayList<>();

    public static Intent billingIntent()
    {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    /** Places a delivered main expansion file in the obb folder. */
    public static File placeMainObb(byte[] content) throws IOException
    {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + packageName + "/main.1." + packageName + ".obb");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    public static ActivityController<CFMainActivity> start()
    {
        return start(true, new PlayStoreBillingService());
    }

    /** Starts the app as a new process would, with storage mounted or not and the given billing binder. */
    public static ActivityController<CFMainActivity> start(boolean storageMounted, IBinder billing)
    {
        // a new process: the app's statics as its classes start them
        CFMainActivity.mStartWithSplash = true;
        CFPromos.mainMenuChartBoosted = false;
        CFPromos.mInAppService = null;
        CFPromos.mInAppConnected = false;
        CFPromos.mFullGamePrice = "";
        CFPromos.mCurrencyCode = "USD";
        NativeShadows.calls.clear();

        backgroundWork.clear();
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        ShadowEnvironment.setExternalStorageState(storageMounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);

        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(billingIntent(),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        Intent downloaderIntent = new Intent(app, CFGoogleDownloaderService.class);
        downloader = Robolectric.buildService(CFGoogleDownloaderService.class, downloaderIntent).create();
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(downloaderIntent,
                downloaderIntent.getComponent(), downloader.get().onBind(downloaderIntent));

        ActivityController<CFMainActivity> activity = Robolectric.buildActivity(CFMainActivity.class).setup();
        startServices();
        return activity;
    }

    /**
     * Starts the services the app asked for since the last call: the app has one. Robolectric lists
     * the app's binds among them too, told apart by carrying no extras.
     */
    public static void startServices()
    {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
        {
            if (intent.getExtras() != null)
            {
                downloader.withIntent(intent).startCommand(0, 1);
            }
        }
        shadowMainLooper().idle();
    }

    /** How many lines the app and the stand-ins logged under this tag with this text in them. */
    public static long logCount(String tag, String text)
    {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    public static boolean logged(String tag, String text)
    {
        return logCount(tag, text) > 0;
    }

    /** Runs the queued background work, and what it queues, on this thread. */
    public static void runBackgroundWork()
    {
        while (!backgroundWork.isEmpty())
        {
            backgroundWork.remove(0).run();
            shadowMainLooper().idle();
        }
    }
}
