// Stand-in for the Unity engine's player view, which is not served and is not rebuilt here.
// It is a plain view the activity can show, and UnitySendMessage only logs what it was sent.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unity would call that method on the GameObject; nothing does here.
        Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
