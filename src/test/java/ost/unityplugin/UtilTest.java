/*
 * Tests Util's smaller jobs one at a time against Robolectric's shadows: messages to the game
 * object, the loading spinner, toasts, the three-button dialog, the install referrer, network
 * state, storage and the foreground check. Calls made as the game would make them go in directly.
 * received() idles the main looper, so anything Util posts to the UI thread has run before a test
 * asserts. onGameThread and foregroundWith are shared helpers, and LocalNotificationTest uses
 * foregroundWith to make the app look foregrounded.
 */
package ost.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class UtilTest extends UnityCase {

    @Test
    public void sendsToTheGameObjectAndLogs() {
        // Messages reach the game object as Method(message), and DebugLog writes under the
        // NativeUtil tag with a fixed prefix.
        Util.UnitySendMsg("OnReady", "ok");
        Util.DebugLog("hello");

        assertEquals(Arrays.asList("OnReady(ok)"), received());
        assertEquals("========== hello", ShadowLog.getLogsForTag("NativeUtil").get(0).msg);
    }

    @Test
    public void indicatorShowsOneSpinnerUntilStopped() throws Exception {
        Util.StartActivityIndicator();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // A second start while a spinner shows neither replaces it nor adds a message dialog.
        Util.StartActivityIndicator("Loading");

        assertTrue(spinner instanceof CircleIndicator && spinner.isShowing());
        assertSame(spinner, ShadowDialog.getLatestDialog());
        Util.StopActivityIndicator();
        assertFalse(spinner.isShowing());

        // With a message and nothing showing, a MsgIndicator is used instead and carries the text.
        Util.StartActivityIndicator("Loading");
        ProgressDialog withMessage = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(withMessage instanceof MsgIndicator && withMessage.isShowing());
        assertEquals("Loading", shadowOf(withMessage).getMessage().toString());
        Util.StopActivityIndicator();

        // From the game's thread: two quick starts, then a stop before the UI thread runs them.
        int shown = ShadowDialog.getShownDialogs().size();
        // Both starts and the stop are queued before the UI thread runs them.
        onGameThread(() -> {
            Util.StartActivityIndicator();
            Util.StartActivityIndicator("Loading");
            Util.StopActivityIndicator();
        });
        received();
        // shown + 1: exactly one new dialog across the three queued calls, and it ends hidden.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void showsToast() {
        Util.ShowToast("Saved");
        received();

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogButtonsSendTheirIndex() {
        // Buttons report left, center and right as 1, 2 and 3.
        Util.ShowDialog("Title", "Message", "Left", "Center", "Right");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(Arrays.asList("OnClick(1)", "OnClick(2)", "OnClick(3)"), received());
    }

    @Test
    public void dialogLeavesOutEmptyLabelsAndBackSendsZero() {
        Util.ShowDialog("Title", "Message", "Yes", "", "No");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // An empty label leaves that button out, and pressing back reports 0.
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.onBackPressed();
        assertEquals(Arrays.asList("OnClick(0)"), received());
    }

    @Test
    public void hideDialogDismissesBothAndAllowsANewOne() {
        Util.ShowDialog("Title", "Message", "OK", "", "");
        // ShowDialog shows a DialogPopup first and the AlertDialog over it. HideDialog must
        // dismiss both, and the next ShowDialog must build a new alert rather than reuse the
        // closed one.
        Dialog popup = ShadowDialog.getShownDialogs().get(0);
        Dialog alert = ShadowDialog.getLatestDialog();
        Util.HideDialog();

        assertTrue(popup instanceof DialogPopup);
        assertFalse(popup.isShowing() || alert.isShowing());
        Util.ShowDialog("Again", "Message", "OK", "", "");
        assertNotSame(alert, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storesAndReturnsTheInstallReferrer() {
        assertEquals("", Util.GetStrReferrer());
        // A broadcast with another action is ignored, so the referrer stays empty.
        new InstallReferrerReceiver().onReceive(activity, new Intent("other").putExtra("referrer", "x"));
        assertEquals("", Util.GetStrReferrer());

        // Sent to this package as a broadcast and delivered once received() runs the main looper.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName()).putExtra("referrer", "utm_source=ad"));
        received();
        assertEquals("utm_source=ad", Util.GetStrReferrer());
    }

    @Test
    public void internetNeedsAConnectedActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only an active network in the CONNECTED state counts; a null active network means no
        // internet.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Util.IsInternetConnected());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Util.IsInternetConnected());
    }

    @Test
    public void storagePathsAndSpace() {
        String internal = activity.getFilesDir().getAbsolutePath();
        String external = activity.getExternalFilesDir(null).getAbsolutePath();
        // registerStats takes the total, free and available block counts. The asserts show that
        // GetTotalSpace reads the total and GetFreeSpace the available count, each multiplied by
        // the block size, so external free space is 60 blocks, not 80.
        ShadowStatFs.registerStats(internal, 100, 40, 30);
        ShadowStatFs.registerStats(external, 200, 80, 60);

        assertEquals(internal, Util.GetInternalPath());
        assertEquals(external, Util.GetExternalPath());
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, Util.GetTotalSpace(false));
        assertEquals(60L * ShadowStatFs.BLOCK_SIZE, Util.GetFreeSpace(true));
    }

    @Test
    public void sdCardIsAMountedVolumeOtherThanEmulatedStorage() {
        File volume = activity.getExternalFilesDir(null);
        // Emulated external storage is not treated as an SD card: the path is empty and the space
        // is zero.
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        assertEquals("", Util.GetSDCardPath());
        assertEquals(0, Util.GetSDCardFreeSpace());

        ShadowEnvironment.setIsExternalStorageEmulated(false);
        // Storage that is not emulated but unmounted still gives an empty path. Only a mounted
        // volume that is not emulated returns its path, with free space taken from the available
        // blocks, 25 here.
        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_UNMOUNTED);
        assertEquals("", Util.GetSDCardPath());

        ShadowEnvironment.setExternalStorageState(volume, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(volume, 100, 50, 25);
        assertEquals(volume.getAbsolutePath(), Util.GetSDCardPath());
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, Util.GetSDCardFreeSpace());
    }

    @Test
    public void foregroundOnlyForTheTopProcessOfThePackage() throws Exception {
        String pkg = activity.getPackageName();
        int foreground = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // True only for this package's own process name with foreground importance and process
        // state 2; state 4, background importance or another name each give false.
        assertTrue(foregroundWith(activity, pkg, foreground, 2));
        assertFalse(foregroundWith(activity, pkg, foreground, 4));
        assertFalse(foregroundWith(activity, pkg, ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND, 2));
        assertFalse(foregroundWith(activity, "other.app", foreground, 2));
    }

    // Unity calls the plug-in from its own thread, not the UI thread.
    static void onGameThread(Runnable calls) throws InterruptedException {
        // join waits until the calls have returned on the game thread, but what they posted to the
        // UI thread still waits for the main looper.
        Thread game = new Thread(calls);
        game.start();
        game.join();
    }

    // Sets the one running process, as a phone would report it, and asks Util about the package.
    static boolean foregroundWith(Context context, String name, int importance, int processState) throws Exception {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        info.importance = importance;
        // processState is not part of the public SDK, so it is set by reflection.
        ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState").setInt(info, processState);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the process list with this single entry, so earlier calls do not affect the
        // answer.
        shadowOf(am).setProcesses(Collections.singletonList(info));
        // Always asks about the context's own package; only the reported process varies.
        return Util.IsForegroundApp(context, context.getPackageName());
    }
}
