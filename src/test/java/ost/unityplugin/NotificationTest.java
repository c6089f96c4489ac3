/*
 * Tests Util.SetNotification. It creates the named channel and posts the notification, which the
 * tests find under id 2005 for id 5. The icon name is looked up as a drawable, and an empty name
 * gives the app icon. Tapping opens NotiResult, which passes the extras on to the game's activity.
 */
package ost.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belvotix.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends UnityCase {

    private Notification show(String icon) {
        Util.SetNotification("news", "News", 5, icon, "Title", "Text");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("News", nm.getNotificationChannel("news").getName().toString());
        // Returned as posted, so each test can check its content.
        return shadowOf(nm).getNotification(2005);
    }

    @Test
    public void showsTheNotificationWithTheNamedIcon() {
        Notification n = show("ic_notify");

        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notify, n.getSmallIcon().getResId());
    }

    @Test
    public void emptyIconNameFallsBackToAppIcon() {
        Notification n = show("");

        assertEquals("app_icon", activity.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
    }

    @Test
    public void tapOpensTheGameWithTheId() throws Exception {
        // Sending the content intent starts NotiResult; building that activity from the same
        // intent shows what it launches next.
        show("ic_notify").contentIntent.send();
        Intent tapped = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(NotiResult.class.getName(), tapped.getComponent().getClassName());

        Activity result = Robolectric.buildActivity(NotiResult.class, tapped).create().get();
        Intent launched = shadowOf(result).getNextStartedActivity();
        assertNotNull(launched);
        assertEquals(UnityPlayerActivity.class.getName(), launched.getComponent().getClassName());
        // The ID extra carries the offset id 2005 from the notification, through NotiResult, to
        // the game.
        assertEquals(2005, launched.getIntExtra("ID", 0));
        assertTrue(result.isFinishing());
    }
}
