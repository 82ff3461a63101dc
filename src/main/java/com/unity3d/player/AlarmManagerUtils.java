/*
 * Schedules, cancels and clears the local notifications that AlarmBroadcastReceiver posts. One
 * shared instance holds an Activity, set by Init, and every other method uses it to reach
 * AlarmManager or NotificationManager, so Init must be called first. Each alarm is a broadcast
 * PendingIntent whose request code is the notification id. A later call with the same id therefore
 * replaces or cancels that alarm.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmManagerUtils {
    //静态对象通知管理类
    private static AlarmManagerUtils mInstance;
    /**
     * Only the first non-null activity passed to Init is kept; later Init calls leave it
     * unchanged.
     */
    private Activity mActivity = null;

    /**
     * Created on first use; every later call returns the same object.
     */
    public static AlarmManagerUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AlarmManagerUtils();
        }
        return mInstance;
    }
 
    //初始化类
    public void Init(Activity activity) {
        if (mActivity == null) {
            mActivity = activity;
        }
    }
 
    //添加每日推送定时 notifiId(推送单独标号)
    public void AddRepeatPushTimer(int notifiId, String notifiTitle, String notifiText, int hourParam, int minuteParam) {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
        // put noti ID in extra
        intent.putExtra("NOTIFIID", notifiId);
        // The receiver reads these three extras back under the same keys.
        intent.putExtra("NOTIFITITLE", notifiTitle);
        intent.putExtra("NOTIFITEXT", notifiText);
        // set timer
        // Milliseconds from now until the next hourParam:minuteParam. For example, at 20:30 with a
        // 9:00 target this is 12.5 h = 45,000,000 ms.
        Long nextRefreshTimeLong = getMillisToNext(hourParam, minuteParam);
        // With the same notifiId, FLAG_UPDATE_CURRENT swaps in the new title and text, and the new
        // alarm replaces the old one, so adding twice with one id leaves a single alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, notifiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires first at the next hourParam:minuteParam and then again about every 24 hours;
        // RTC_WAKEUP wakes the device for it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + nextRefreshTimeLong, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    //添加一次推送
    public void AddOncePushTimer(int notifiId, String notifiTitle, String notifiText, Long delayTime) {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
        // put noti ID in extra
        intent.putExtra("NOTIFIID", notifiId);
        intent.putExtra("NOTIFITITLE", notifiTitle);
        intent.putExtra("NOTIFITEXT", notifiText);
        // set timer
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, notifiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // delayTime is in seconds: a delay of 60 schedules the alarm 60,000 ms from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime.longValue() * 1000, pendingIntent);
    }
 
 
    //删除推送定时
    public void RemovePushTimer(int notifiId) {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
        // The intent carries no extras, but PendingIntent matching ignores extras, so this still
        // finds the alarm set for the same notifiId and receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, notifiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
 
    //清除Push
    public void RemoveNotifiID(int notifiId) {
        NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes a notification that is already shown, not its alarm; a repeating alarm will post
        // it again.
        mNotificationManager.cancel(notifiId);
    }
 
    //清除所有Push
    public void RemoveAllNotifiID() {
        NotificationManager mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app is showing; scheduled alarms stay in place.
        mNotificationManager.cancelAll();
    }
 
    //以当前时间作为开始时间， 得到下一个设定的时间点的时间差
    private Long getMillisToNext(int hourParam, int minuteParam) {
        long nowTime = System.currentTimeMillis();
        Calendar nowDate = Calendar.getInstance();
        nowDate.setTimeInMillis(System.currentTimeMillis());
        nowDate.set(Calendar.HOUR_OF_DAY, hourParam);
        nowDate.set(Calendar.MINUTE, minuteParam);
        // Because seconds and milliseconds are zeroed, a call at 9:00:30 with a 9:00 target finds
        // today's time already past and moves to tomorrow.
        nowDate.set(Calendar.SECOND, 0);
        nowDate.set(Calendar.MILLISECOND, 0);
        long selectTime = nowDate.getTimeInMillis();
        // 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
        if (nowTime > selectTime) {
            // At 10:00 with a 9:00 target, the day is advanced and the result is 23 h = 82,800,000
            // ms; at 8:00 no day is added and the result is 3,600,000 ms.
            nowDate.add(Calendar.DAY_OF_YEAR, 1);
            selectTime = nowDate.getTimeInMillis();
        }
 
        return selectTime - nowTime;
    }
 
};
