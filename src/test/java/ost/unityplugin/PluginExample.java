/*
 * Drives Util end to end in one Robolectric run and prints each result without asserting anything,
 * so it shows how the calls are used rather than checking them.
 */
package ost.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// Plays Unity's part: starts the game's activity, calls Util.Init, then a few of Util's jobs as a
// game script would, and prints each result and what the game object received.
// Run: mvn -B test -Dtest=PluginExample
@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Init takes the activity Unity created and the name of the game object that receives the
        // callbacks.
        Util.Init(UnityPlayer.currentActivity, "GameManager");

        Util.ShowDialog("Quit", "Quit the game?", "Yes", "", "No");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's message reach the game object before it is
        // printed below.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is kept in static fields, so it is closed here before the run goes on.
        Util.HideDialog();

        Util.SetNotification("news", "News", 7, "ic_notify", "Hello", "A new stage is open");
        NotificationManager nm = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("SetNotification: notification 2007 shown: " + (shadowOf(nm).getNotification(2007) != null));

        // An empty icon name falls back to the app icon, and 86400 seconds repeats the alarm
        // daily.
        Util.ScheduleLocalNotification("news", "News", 3, "", "Daily", "Come back", 2030, 1, 2, 9, 0, 0, 86400, true);
        // Reads the saved data for id 3 under key 1003, the same offset the tests check.
        System.out.println("ScheduleLocalNotification: stored " + Util.GetPreferences(UnityPlayer.currentActivity, Util.LOCAL_ALARAM_ACCESS, "1003"));

        System.out.println("IsInternetConnected: " + Util.IsInternetConnected());
        System.out.println("GetInternalPath: " + Util.GetInternalPath());
        // Prints what UnitySendMessage logged under the Unity tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            System.out.println("Unity received: " + item.msg);
    }
}
