/*
 * Tests Util's scheduled local notifications against Robolectric's AlarmManager and the saved
 * preferences. schedule() always uses the same future day at hh:30:15 with a 3600-second interval,
 * so the tests differ only in id, hour and repeat. local() builds the expected epoch time in the
 * device time zone. An id of 5 is expected to be stored as 1005 and shown as notification 2005.
 * Firing goes through the alarm's own PendingIntent, so the receiving code, the rescheduling and
 * the foreground check all run as they would on a device.
 */
package ost.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class LocalNotificationTest extends UnityCase {
    /**
     * One hour in milliseconds, matching the 3600-second interval the tests schedule.
     */
    private static final long HOUR = 3600_000L;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Also checks that each alarm is an exact RTC_WAKEUP alarm, so the test fails if Util uses an
     * inexact or elapsed-time alarm.
     */
    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }

    /**
     * The stored list of scheduled ids: "1005" for one id, an empty string for none.
     */
    private String storedIds() {
        return Util.GetPreferences(activity, Util.LOCAL_ALARAM_ACCESS, Util.LOCAL_ALARAM_ACCESS_KEY_ID);
    }

    /**
     * GregorianCalendar counts months from zero, hence month - 1; the time is taken in the default
     * time zone.
     */
    private static long local(int year, int month, int day, int hour, int min, int sec) {
        return new GregorianCalendar(year, month - 1, day, hour, min, sec).getTimeInMillis();
    }

    private void schedule(int id, int hour, boolean repeat) {
        Util.ScheduleLocalNotification("ch", "Channel", id, "ic_notify", "Title", "Text", 2030, 12, 24, hour, 30, 15, 3600, repeat);
    }

    @Test
    public void schedulesAnExactAlarmAtTheLocalTimeAndReplacesIt() {
        schedule(5, 9, false);
        assertEquals(List.of(local(2030, 12, 24, 9, 30, 15)), alarmTimes());
        assertEquals("1005", storedIds());
        AlarmData data = Util.GetScheduleLocalData(activity, 1005);
        assertEquals(local(2030, 12, 24, 9, 30, 15), data.TARGET_TIME_MILLS);
        assertEquals("Title", data.TITLE);

        // Scheduling the same id again replaces the alarm and its stored data instead of adding a
        // second entry.
        schedule(5, 10, true);
        assertEquals(List.of(local(2030, 12, 24, 10, 30, 15)), alarmTimes());
        assertEquals("1005", storedIds());
        assertTrue(Util.GetScheduleLocalData(activity, 1005).REPEAT);
    }

    @Test
    public void cancelsOneOrAll() {
        schedule(5, 9, false);
        schedule(6, 10, false);
        // Cancelling 5 removes its alarm, its stored id and its saved data, and leaves 6
        // untouched.
        Util.CancelScheduleLocalNotification(5);
        assertEquals(List.of(local(2030, 12, 24, 10, 30, 15)), alarmTimes());
        assertEquals("1006", storedIds());
        assertNull(Util.GetScheduleLocalData(activity, 1005));

        schedule(7, 11, true);
        // Cancelling all also clears a repeating alarm and empties the id list.
        Util.CancelScheduleLocalNotificationAll();
        assertEquals(List.of(), alarmTimes());
        assertEquals("", storedIds());
    }

    // Fires the one scheduled alarm through its own PendingIntent, as AlarmManager does.
    private void fire() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        alarm.operation.send();
        // Runs the main looper so the broadcast the PendingIntent sent is delivered before
        // anything is asserted.
        received();
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void firedRepeatingAlarmComesBackAndShows() throws Exception {
        schedule(5, 9, true);
        fire();

        // A fired repeating alarm is set again one interval later: 09:30:15 plus 3600 seconds
        // gives 10:30:15.
        assertEquals(List.of(local(2030, 12, 24, 10, 30, 15)), alarmTimes());
        assertEquals("Title", shadowOf(notifications()).getNotification(2005).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void firedOneOffAlarmIsNotScheduledAgain() throws Exception {
        schedule(5, 9, false);
        fire();

        assertEquals(List.of(), alarmTimes());
        assertNotNull(shadowOf(notifications()).getNotification(2005));
    }

    @Test
    public void firedAlarmShowsNothingInTheForeground() throws Exception {
        // Makes this package the foreground process, so the fired alarm must post no notification.
        UtilTest.foregroundWith(activity, activity.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, 2);
        schedule(5, 9, false);
        fire();

        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void bootRestoresFutureAndRepeatingAlarms() {
        long now = System.currentTimeMillis();
        // These only save data and set no alarm, so the test shows what the boot broadcast
        // rebuilds from storage alone.
        Util.SaveScheduleLocalData(activity, "ch", "Channel", 1001, "", "Future", "Text", now + 2 * HOUR, 0, false);
        Util.SaveScheduleLocalData(activity, "ch", "Channel", 1002, "", "Repeat", "Text", now - 10_000, 3600, true);
        Util.SaveScheduleLocalData(activity, "ch", "Channel", 1003, "", "Past", "Text", now - 10_000, 3600, false);

        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        received();

        // The repeating alarm that came due 10 seconds ago moves forward one interval, the future
        // one keeps its time, and the past one-off is dropped.
        assertEquals(List.of(now - 10_000 + HOUR, now + 2 * HOUR), alarmTimes());
    }
}
