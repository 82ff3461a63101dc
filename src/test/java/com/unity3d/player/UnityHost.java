/*
 * Replays a scripted session against the app code and prints what follows from it: each input
 * line, then each alarm's request code, trigger time and interval, then every posted
 * notification's id, title and text. Lines run in file order, so later lines see the state that
 * earlier ones left.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.service.notification.StatusBarNotification;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: plays the hosts' part. Robolectric creates AFApplication from the manifest and this
 * launches UnityPlayerActivity; then each line of the file named by -Dcalls is called as Unity's
 * scripts would (a JSON line to NutsLogic.UnityCallSystem, "Method arg ..." to that public method
 * of the application); then every scheduled alarm is fired as Android would.
 * Run: mvn -B test -Dtest=UnityHost -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to standard output, alongside the printed lines.
        ShadowLog.stream = System.out;
        AppsFlyerLib.getInstance().setDebugLog(true);
        // Setting up the activity hands it to NutsLogic, which the JSON lines need.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        AFApplication app = (AFApplication) RuntimeEnvironment.getApplication();

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.startsWith("{")) {
                NutsLogic.GetInstance().UnityCallSystem(line);
            } else {
                String[] words = line.split("\\s+");
                // Every argument is passed as a String, so only public methods whose parameters
                // are all Strings match; for example, Pay 4.99 gem o1 calls Pay(String, String,
                // String). An argument cannot contain spaces, and a name with no such overload
                // throws NoSuchMethodException, which fails the run.
                Class<?>[] types = new Class<?>[words.length - 1];
                Arrays.fill(types, String.class);
                AFApplication.class.getMethod(words[0], types)
                        .invoke(app, (Object[]) Arrays.copyOfRange(words, 1, words.length));
            }
        }

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.println("alarm: request code " + shadowOf(alarm.operation).getRequestCode()
                    + ", at " + alarm.getTriggerAtMs() + ", every " + alarm.getIntervalMs() + " ms");
            // Each alarm is fired once, whether it repeats or not.
            alarms.fireAlarm(alarm);
        }
        // Runs the broadcasts queued by the fired alarms, so their notifications exist before they
        // are listed.
        ShadowLooper.idleMainLooper();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("notification: id " + posted.getId()
                    + ", title " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ", text " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
