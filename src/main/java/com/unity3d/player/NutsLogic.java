/*
 * Bridges JSON commands from the Unity side to local notification scheduling. Init gives a shared
 * instance the Activity and UnityPlayer. UnityCallSystem then parses a JSON string and reads its
 * cmd, and DoPush matches that cmd against the names in SDKStaticConfig. It then calls the
 * matching AlarmManagerUtils method with values read from a nested params object. The class also
 * holds a helper that relaunches the app and one that sends a JSON message back to Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class NutsLogic {

    public static NutsLogic instance = null;
    public static NutsLogic GetInstance() {
        if(instance == null) {
            instance = new NutsLogic();
        }
        return instance;
    }

    /**
     * Both fields are set by Init and stay null until it runs.
     */
    protected Activity curContext = null;
    protected UnityPlayer unityPlayer = null;

    //初始化
    public void Init(Activity context, UnityPlayer unityPlayerT) {
        curContext = context;
        unityPlayer = unityPlayerT;


    }

    public void UnityCallSystem(String content) {
        try {
            // Expects text like {"cmd":"NativeCommand.AddOncePush","params":{...}}; malformed JSON
            // or a missing cmd is printed and nothing else happens.
            JSONObject ret = new JSONObject(content);
            String cmd = ret.getString("cmd");
            DoPush(cmd, ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void DoPush(String cmd, JSONObject content) {
        // Called for every command, but AlarmManagerUtils keeps only the first non-null activity,
        // so NutsLogic.Init must have run before the first command.
        AlarmManagerUtils.getInstance().Init(curContext);
        try{
            // A cmd that matches none of the names falls through every branch and does nothing.
            if (SDKStaticConfig.AddRepeatPush.equals(cmd)) {
                JSONObject params = content.getJSONObject("params");
                //params
                int notifiId = params.getInt("notifiId");
                String notifiTitle = params.getString("notifiTitle");
                String notifiText = params.getString("notifiText");
                int hourParam = params.getInt("hourParam");
                int minuteParam = params.getInt("minuteParam");
                // add timer
                AlarmManagerUtils.getInstance().AddRepeatPushTimer(notifiId, notifiTitle, notifiText, hourParam, minuteParam);
            } else if (SDKStaticConfig.AddOncePush.equals(cmd)) {
                JSONObject params = content.getJSONObject("params");
                //params
                int notifiId = params.getInt("notifiId");
                String notifiTitle = params.getString("notifiTitle");
                String notifiText = params.getString("notifiText");
                // Seconds from now; AddOncePushTimer multiplies this by 1000.
                Long delayTime = params.getLong("delayTime");
                // add timer
                AlarmManagerUtils.getInstance().AddOncePushTimer(notifiId, notifiTitle, notifiText, delayTime);
            } else if (SDKStaticConfig.RemovePushID.equals(cmd)) {
                JSONObject params = content.getJSONObject("params");
                //params
                int notifiId = params.getInt("notifiId");
                // removeAction
                AlarmManagerUtils.getInstance().RemovePushTimer(notifiId);

            } else if (SDKStaticConfig.RemoveAllNotification.equals(cmd)) {
                AlarmManagerUtils.getInstance().RemoveAllNotifiID();
            } else if (SDKStaticConfig.RemoveNotifiId.equals(cmd)) {
                JSONObject params = content.getJSONObject("params");
                //params
                int notifiId = params.getInt("notifiId");
                AlarmManagerUtils.getInstance().RemoveNotifiID(notifiId);
            }
        } catch (JSONException e) {
            // A missing or mistyped field in params stops that command before anything is
            // scheduled or removed.
            e.printStackTrace();
        }

    }

    //重新启动进程
    private void DoRestart() {
        // The worker thread starts the app's launch activity and then kills this process, while
        // the calling thread finishes the current activity.
        new Thread() {
            @Override
            public void run() {
                Intent restartIntent = curContext.getBaseContext().getPackageManager().getLaunchIntentForPackage(curContext.getBaseContext().getPackageName());
                // CLEAR_TOP removes any activities above the launched one if it is already in the
                // task.
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                curContext.startActivity(restartIntent); // 启动应用的入口Activity
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();// 开启子线程
        curContext.finish();// 关闭当前Activity
    }

    //system调用unity
    private void SystemCallUnity(String cmd, JSONObject content) {
        try {
            JSONObject sendJson = new JSONObject();
            sendJson.put("cmd", cmd);
            sendJson.put("content", content);
            // Sends {"cmd":..., "content":...} as one string to the SystemCallUnity method on the
            // Unity object named SystemAndUnity.
            UnityPlayer.UnitySendMessage("SystemAndUnity", "SystemCallUnity", sendJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
