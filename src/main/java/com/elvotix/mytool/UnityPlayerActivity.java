/*
 * Hosts the Unity engine view as the activity's content and forwards the lifecycle to it. The
 * player is created in onCreate, resumed and paused along with the activity, and destroyed before
 * the activity itself.
 */
package com.elvotix.mytool;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

//承载Unity引擎视图的启动Activity
public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // Calls destroy before super.onDestroy, the reverse of the other callbacks, so the player
        // is torn down while the activity still exists.
        mUnityPlayer.destroy();
        super.onDestroy();
    }
}
