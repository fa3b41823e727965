// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is not served
// and not rebuilt here. It is a plain View that hosts nothing; UnitySendMessage prints each message
// the game would receive as one line on standard output.
package com.unity3d.player;

import android.content.Context;
import android.view.View;

public class UnityPlayer extends View {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
