/*
 * Turns a scheduled alarm broadcast into a status-bar notification. The scheduling side puts an
 * id, a title and a text into the intent extras. This receiver reads them back, builds a
 * notification that opens UnityPlayerActivity when tapped, and posts it under that id. On API 26
 * (Android 8.0) and later it also creates a notification channel and uses the platform builder; on
 * older versions it uses NotificationCompat instead.
 */
package com.unity3d.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
 
    private static final String TAG = "AlarmBroadcastReceiver";
 
    @Override
    public void onReceive(Context context, Intent intent) {
        // 接收一个定时的推送消息通知
 
        // get notifi ID
        int notifiId = intent.getIntExtra("NOTIFIID", -1);
        // -1 is the default when the NOTIFIID extra is absent, so a broadcast without an id is
        // dropped and no notification is shown.
        if (notifiId == -1) {
            android.util.Log.d(TAG, "AlarmBroadcastReceiver onReceive: notifiId not right!");
            return;
        }
        String title = intent.getStringExtra("NOTIFITITLE");
        // A missing title or text becomes an empty string, so both builders always receive
        // non-null content.
        if (title == null) {
            title = "";
        }
        String text = intent.getStringExtra("NOTIFITEXT");
        if (text == null) {
            text = "";
        }
        // Setup the channel from oreo on
        final String CHANEL_NAME = "chanel_name";
        final String CHANNEL_ID = "channel_id";
        NotificationChannel notificationChannel = null;
        // Channels exist only from API 26 on; on older versions notificationChannel stays null and
        // is never used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true); //启用通知指示灯
            notificationChannel.setLightColor(Color.GREEN); //指示灯颜色
            notificationChannel.setShowBadge(false); //不在桌面图标上显示角标
        }
 
        Intent activityIntent = new Intent(context, UnityPlayerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which always opens the same activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
 
 
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setColor(Color.parseColor("#FEDA26"))
                    .setTicker("Atlantis Adventure")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            notification = notificationBuilder.build();
        }else{
            // Older versions have no channel, so the priority decides how prominently the
            // notification appears; PRIORITY_MAX puts it highest.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setTicker("Atlantis Adventure")
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notification = mBuilder.build();
        }
 
 
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the channel must be registered before notify, or the
            // notification is not shown.
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Posting under notifiId replaces any notification already shown with that id, and
        // RemoveNotifiID can later cancel it by the same id.
        mNotificationManager.notify(notifiId, notification);
 
        android.util.Log.d(TAG, "AlarmBroadcastReceiver onReceive ID:" + notifiId);
    }
}
