/*
 * Drives NutsLogic with the JSON commands Unity sends, then checks through Robolectric's shadows
 * the alarms left in AlarmManager and the notifications the receiver posts. Each test resets
 * AlarmManagerUtils' singleton and builds a fresh UnityPlayerActivity, so the push code acts on
 * that test's activity. Alarms are fired by hand and the main looper is idled, so the broadcasts
 * reach AlarmBroadcastReceiver before any assertion. A push's notifiId serves as both the alarm's
 * request code and the notification's id.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

/** Pushes that Unity schedules through NutsLogic, and the receiver that shows them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private UnityPlayerActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // AlarmManagerUtils keeps its first activity for the process; each test starts a new one.
        Field instance = AlarmManagerUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so the target object is null; clearing it makes the next activity
        // the one kept.
        instance.set(null, null);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = activity.getSystemService(NotificationManager.class);
    }

    private static void send(String cmd, String params) {
        // For example, cmd RemoveNotifiId with params "notifiId":1 yields
        // {"cmd":"NativeCommand.RemoveNotifiId","params":{"notifiId":1}}.
        NutsLogic.GetInstance().UnityCallSystem("{\"cmd\":\"NativeCommand." + cmd + "\",\"params\":{" + params + "}}");
    }

    private static void addOnce(int id, long delay) {
        // delayTime is in seconds; id 2 gets title T2 and text X2.
        send("AddOncePush", "\"notifiId\":" + id + ",\"notifiTitle\":\"T" + id + "\",\"notifiText\":\"X" + id + "\",\"delayTime\":" + delay);
    }

    private void fireAll() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Firing sends the alarm's PendingIntent as a broadcast, which is delivered only once
            // the main looper runs.
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that exactly one notification is shown, with this id, title, text and a small icon. */
    private Notification assertShown(int id, String title, String text) {
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        // Requiring exactly one means a leftover or wrongly removed notification also fails the
        // check.
        assertEquals(1, shown.length);
        assertEquals(id, shown[0].getId());
        Notification notification = shown[0].getNotification();
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android refuses a notification without a small icon.
        assertNotNull(notification.getSmallIcon());
        return notification;
    }

    /** Schedules daily push 7 for the given minute and checks it is the one alarm, due at expected. */
    private void checkDaily(Calendar at, long expected) {
        String params = "\"notifiId\":7,\"notifiTitle\":\"Daily\",\"notifiText\":\"Play\",\"hourParam\":"
                + at.get(Calendar.HOUR_OF_DAY) + ",\"minuteParam\":" + at.get(Calendar.MINUTE);
        send("AddRepeatPush", params);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // There is still one alarm after a second call, because the same id replaces the earlier
        // one.
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());
        // One day, 86,400,000 ms, so the push repeats daily.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // Up to a second apart is allowed because the scheduling reads the clock itself; the
        // message shows both times.
        assertTrue(alarm.getTriggerAtMs() + " vs " + expected, Math.abs(alarm.getTriggerAtMs() - expected) < 1000);
    }

    /** The whole minute that lies this many minutes from now. */
    private static Calendar minuteFromNow(int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are zeroed because the push carries only hour and minute; at
        // 10:15:42, 90 minutes on gives 11:45:00.000.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    @Test
    public void dailyPushIsDueAtTheNextHourAndMinute() {
        Calendar later = minuteFromNow(90);
        // A minute still ahead is due at that very minute; if it falls past midnight, the Calendar
        // already holds tomorrow's date.
        checkDaily(later, later.getTimeInMillis());
        // The same id again replaces the first alarm.
        Calendar passed = minuteFromNow(-1);
        Calendar tomorrow = (Calendar) passed.clone();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        checkDaily(passed, tomorrow.getTimeInMillis());
        // Firing the remaining daily alarm must post push 7 with its title and text.
        fireAll();
        assertShown(7, "Daily", "Play");
    }

    @Test
    public void oncePushIsDueAfterTheDelayInSeconds() {
        // before and after bracket the call, so the trigger must lie 3,600,000 ms after some time
        // between them.
        long before = System.currentTimeMillis();
        addOnce(2, 3600);
        long after = System.currentTimeMillis();
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(0, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= before + 3_600_000 && alarm.getTriggerAtMs() <= after + 3_600_000);
    }

    @Test
    public void removePushCancelsOnlyThatAlarm() {
        addOnce(2, 60);
        addOnce(3, 60);
        send("RemoveOnecePushID", "\"notifiId\":3");
        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        // The request code shows that the surviving alarm is id 2.
        assertEquals(2, shadowOf(left.get(0).operation).getRequestCode());
    }

    @Test
    public void dueAlarmShowsItsNotificationThatOpensTheGame() {
        addOnce(2, 60);
        fireAll();
        Notification notification = assertShown(2, "T2", "X2");
        // The notification's channel must exist, since from API 26 Android shows no notification
        // without one.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void receiverBlanksMissingTextAndPostsNothingWithoutAnId() {
        AlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver();
        // An intent without NOTIFIID posts nothing.
        receiver.onReceive(activity, new Intent());
        assertEquals(0, notifications.getActiveNotifications().length);
        receiver.onReceive(activity, new Intent().putExtra("NOTIFIID", 5));
        // An id alone is enough; a missing title and text become empty strings.
        assertShown(5, "", "");
    }

    @Test
    public void clearingRemovesOneNotificationOrAll() {
        addOnce(1, 60);
        addOnce(2, 60);
        fireAll();
        // Only notification 1 is cancelled; 2 stays shown.
        send("RemoveNotifiId", "\"notifiId\":1");
        assertShown(2, "T2", "X2");
        send("RemoveAllNotification", "");
        assertEquals(0, notifications.getActiveNotifications().length);
    }

    @Test
    public void badCommandsScheduleAndRemoveNothing() {
        addOnce(2, 60);
        // Each of the following calls is invalid in one way: not JSON, no cmd, an unknown cmd, no
        // delayTime, a non-numeric hour, and notifiId under another key.
        NutsLogic.GetInstance().UnityCallSystem("not json");
        NutsLogic.GetInstance().UnityCallSystem("{\"params\":{\"notifiId\":3}}");
        send("Unknown", "\"notifiId\":3");
        send("AddOncePush", "\"notifiId\":3,\"notifiTitle\":\"T\",\"notifiText\":\"X\"");
        send("AddRepeatPush", "\"notifiId\":4,\"notifiTitle\":\"T\",\"notifiText\":\"X\",\"hourParam\":\"nine\",\"minuteParam\":0");
        send("RemoveOnecePushID", "\"id\":2");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Only push 2's alarm may remain, untouched by those calls.
        assertEquals(2, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
    }
}
