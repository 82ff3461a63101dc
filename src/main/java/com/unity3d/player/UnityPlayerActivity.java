/*
 * Builds the Unity view, makes it the activity's whole content, then registers the activity and
 * that view with the shared NutsLogic instance.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: shows the Unity view and hands both to NutsLogic, so that commands from
 * Unity reach the push scheduling.
 */
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        NutsLogic.GetInstance().Init(this, mUnityPlayer);
    }
}
