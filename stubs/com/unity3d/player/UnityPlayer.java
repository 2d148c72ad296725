/*
 * Stand-in for the Unity engine, which is not rebuilt here: the view the activity shows, and the
 * channel to the game's scripts, which logs (tag "Unity") what the game would receive.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {
	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
