/*
 * Robolectric tests of the expansion-file download screen, driven through the CFGoogleDownloader
 * that CFMainActivity holds in a static field. Each test starts from a fresh Host.start with no
 * expansion file placed, so the service's licence check refuses and the screen first shows the
 * unlicensed status. Tests call the downloader's client callbacks directly, click its views, and
 * then drain the main looper or Host's queued background work. Only then do they check texts,
 * panel visibility, sounds, alarms, process kills and the ProcessExit status.
 */
package com.welberex.tomi3.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Parcelable;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.ixviro.downloader.CFGoogleAlarmReceiver;
import com.ixviro.downloader.CFGoogleDownloader;
import com.ixviro.downloader.CFGoogleDownloaderService;
import com.ixviro.misc.CFPromos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class DownloaderTest
{
    private Activity activity;
    private CFGoogleDownloader downloader;

    @Before
    public void startWithoutExpansionFile()
    {
        activity = Host.start().get();
        // The field is read by reflection because the test needs the instance the activity
        // created, not a new one.
        downloader = ReflectionHelpers.getStaticField(CFMainActivity.class, "cfGoogleDownloader");
    }

    private String text(int viewId)
    {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private boolean visible(int viewId)
    {
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startWithoutExpansionFileShowsRefusedDownload()
    {
        assertNotNull(activity.findViewById(R.id.layout_downloader));
        // Host.start registers the service it created for binding, so the connection is expected
        // to exist right after start.
        assertTrue(downloader.mServiceConnected);
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.textStatus));
        assertEquals(activity.getString(R.string.text_progress_paused), text(R.id.progressAsPercentage));
    }

    @Test
    public void eachStateChoosesTextAndPanels()
    {
        // Each row holds a client state, the status string it should show, and whether the
        // cellular approval panel should be visible. Only the two cellular-permission states
        // expect that panel.
        Object[][] states = {
                { IDownloaderClient.STATE_DOWNLOADING, R.string.text_press_progressbar_pause, false },
                { IDownloaderClient.STATE_PAUSED_BY_REQUEST, R.string.text_press_progressbar_resume, false },
                { IDownloaderClient.STATE_FETCHING_URL, R.string.text_press_progressbar_pause, false },
                { IDownloaderClient.STATE_FAILED, R.string.state_paused_network_unavailable, false },
                { IDownloaderClient.STATE_FAILED_CANCELED, R.string.state_failed_cancelled, false },
                { IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, R.string.state_paused_wifi_disabled, true },
                { IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, R.string.text_press_progressbar_resume, true },
                { IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE, R.string.state_paused_sdcard_unavailable, false },
        };
        for (Object[] state : states)
        {
            // The states are applied one after another on the same screen, each overwriting the
            // last, so each row's checks must hold no matter which state came before it.
            downloader.onDownloadStateChanged((Integer) state[0]);
            assertEquals(activity.getString((Integer) state[1]), text(R.id.textStatus));
            assertTrue(visible(R.id.layoutStatus));
            assertEquals(state[2], visible(R.id.approveCellular));
        }
    }

    @Test
    public void progressShowsFiguresAndPlaysEffectsAtEachStep()
    {
        SoundPool sounds = ReflectionHelpers.getField(downloader, "mSoundPool");
        shadowOf(sounds).clearPlayed();
        // Arguments are total bytes, bytes done, milliseconds remaining and speed: 600 MB, 150 MB,
        // 90000 ms and 0.5.
        downloader.onDownloadProgress(new DownloadProgressInfo(600L << 20, 150L << 20, 90000, 0.5f));

        ProgressBar bar = activity.findViewById(R.id.progressBar);
        // The bar is expected to count in 256-byte units: 600 MB is 629145600 bytes, and shifting
        // right by 8 gives a max of 2457600. Likewise 150 MB gives a progress of 614400.
        assertEquals((600 << 20) >> 8, bar.getMax());
        assertEquals((150 << 20) >> 8, bar.getProgress());
        // 150 of 600 MB is 25%. 90000 ms reads as 1:30, and a speed of 0.5 is expected to show as
        // 0.49 KB/s.
        assertEquals("25%", text(R.id.progressAsPercentage));
        assertEquals("150.00MB / 600.00MB", text(R.id.progressAsFraction));
        assertEquals("0.49 KB/s", text(R.id.progressAverageSpeed));
        assertEquals("Time remaining: 1:30", text(R.id.progressTimeRemaining));
        assertTrue(played(sounds));

        // After the 25% call, 30 of 100 is expected to play no effect and 35 of 100 to play one. A
        // step boundary therefore lies above 30% and at or below 35%.
        shadowOf(sounds).clearPlayed();
        downloader.onDownloadProgress(new DownloadProgressInfo(100, 30, 0, 1));
        assertFalse(played(sounds));
        downloader.onDownloadProgress(new DownloadProgressInfo(100, 35, 0, 1));
        assertTrue(played(sounds));
    }

    private static boolean played(SoundPool sounds)
    {
        // Any of the three lightning effects counts, since the test does not fix which one is
        // picked.
        return shadowOf(sounds).wasResourcePlayed(R.raw.snd_lightning_1)
                || shadowOf(sounds).wasResourcePlayed(R.raw.snd_lightning_2)
                || shadowOf(sounds).wasResourcePlayed(R.raw.snd_lightning_3);
    }

    @Test
    public void progressBarTapPausesThenResumes()
    {
        downloader.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        View bar = activity.findViewById(R.id.progressBar);
        // Idling the main looper after each click delivers the messages to and from the bound
        // service before the status is read.
        bar.performClick();
        shadowMainLooper().idle();
        assertEquals(activity.getString(R.string.text_press_progressbar_resume), text(R.id.textStatus));
        bar.performClick();
        shadowMainLooper().idle();
        // the service resumed, and its licence check refused again
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.textStatus));

        // With no remote service the click is expected to report no connection. The text is
        // checked without idling, so this path must update the screen synchronously.
        downloader.mRemoteService = null;
        bar.performClick();
        assertEquals(activity.getString(R.string.text_not_connected), text(R.id.textStatus));
    }

    @Test
    public void cellularAndWifiButtons()
    {
        downloader.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        activity.findViewById(R.id.resumeOverCellular).performClick();
        shadowMainLooper().idle();
        // The resume-over-cellular request is expected to reach the service, which logs download
        // flags of 1, and then to hide the approval panel.
        assertTrue(Host.logged("DownloaderService", "Download flags: 1"));
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.textStatus));
        assertFalse(visible(R.id.approveCellular));

        activity.findViewById(R.id.wifiSettingsButton).performClick();
        // Only the started intent's action is checked, since Robolectric records the start instead
        // of opening the settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private Dialog backToCancelDialog()
    {
        // The downloading state comes first so that the back key has a download to pause. The
        // helper then expects the resume text and a showing dialog.
        downloader.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowMainLooper().idle();
        assertEquals(activity.getString(R.string.text_press_progressbar_resume), text(R.id.textStatus));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void cancelDialogNoOrOutsideResumesAndYesAbortsAndExits()
    {
        Dialog dialog = backToCancelDialog();
        // Cancel is expected to close the dialog and resume the download, which the service
        // refuses again for the licence.
        dialog.findViewById(R.id.button_confirm_cancel).performClick();
        shadowMainLooper().idle();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.textStatus));

        dialog = backToCancelDialog();
        // A touch at (1,1) is sent straight to the dialog's onTouchEvent as a tap outside its
        // content. It should also close the dialog and resume the download.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowMainLooper().idle();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.state_failed_unlicensed), text(R.id.textStatus));

        View yes = backToCancelDialog().findViewById(R.id.button_confirm_yes);
        // The status is cleared first because ProcessExit lives outside the sandbox and keeps
        // values left by earlier tests.
        ProcessExit.status = null;
        // The app's System.exit(0) surfaces as a thrown ProcessExit, which stops the click handler
        // at that point.
        assertThrows(ProcessExit.class, yes::performClick);
        assertEquals(Integer.valueOf(0), ProcessExit.status);
        // Idling after the exit delivers the pending messages. The status is then expected to read
        // cancelled, and the service to have stopped itself.
        shadowMainLooper().idle();
        assertEquals(activity.getString(R.string.state_failed_cancelled), text(R.id.textStatus));
        assertTrue(shadowOf(Host.downloader.get()).isStoppedBySelf());
    }

    @Test
    public void completedDownloadIsValidatedAndRestarts() throws Exception
    {
        // An empty file passes validation while a one-byte file fails in the next test, so the
        // size the app expects for this file here is zero.
        Host.placeMainObb(new byte[0]);
        downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(activity.getString(R.string.text_verifying_download), text(R.id.textStatus));
        // Validation runs as an AsyncTask whose background part Host only runs when asked, so
        // until then only the verifying text shows.
        Host.runBackgroundWork();

        assertEquals("Validation complete. Press the progress bar to close", text(R.id.textStatus));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        // A successful validation is expected to schedule an alarm and kill the process.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void validationFailsForMissingOrWrongSizedFile() throws Exception
    {
        downloader.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        Host.runBackgroundWork();
        assertEquals("Validation failed. Press the progress bar to close", text(R.id.textStatus));

        Host.placeMainObb(new byte[1]);
        downloader.validateResourceFiles();
        Host.runBackgroundWork();
        assertEquals("Validation failed. Press the progress bar to close", text(R.id.textStatus));
        // A failed validation must leave the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void serviceKeySaltAndAlarmReceiver()
    {
        CFGoogleDownloaderService service = Host.downloader.get();
        assertEquals(activity.getString(R.string.google_app_key), service.getPublicKey());
        // Once the misc helper is cleared, the key must no longer depend on it yet still begin
        // with the expected prefix. The salt must still be 20 bytes.
        CFPromos.mMiscHelper = null;
        assertTrue(service.getPublicKey().startsWith("MIIBIjAN"));
        assertEquals(20, service.getSALT().length);
        assertEquals(CFGoogleAlarmReceiver.class.getName(), service.getAlarmReceiverClassName());

        // The alarm intent carries the pending-intent key with a null value. The receiver is
        // expected to start the download service from it, and the start is read from the
        // application shadow.
        Intent alarm = new Intent().putExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT, (Parcelable) null);
        new CFGoogleAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), alarm);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CFGoogleDownloaderService.class.getName(), started.getComponent().getClassName());
    }
}
