package com.unity3d.player;

/**
 * Command names that NutsLogic compares with the cmd field of JSON sent from Unity; each string
 * selects one scheduling or clearing action.
 */
public class SDKStaticConfig {
    public static String AddRepeatPush = "NativeCommand.AddRepeatPush"; //添加每日推送
    public static String AddOncePush = "NativeCommand.AddOncePush"; //添加一次推送
    public static String RemovePushID = "NativeCommand.RemoveOnecePushID"; //删除推送(根据ID删除)
    public static String RemoveAllNotification = "NativeCommand.RemoveAllNotification"; //清理所有的归属于Sdk通知
    public static String RemoveNotifiId = "NativeCommand.RemoveNotifiId"; //清理指定的通知


}
