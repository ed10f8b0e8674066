/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which is not to be had
 * here. It is an empty view in place of the game, and UnitySendMessage only writes each message
 * that the plug-in sends to the game to the log, under the tag "UnitySendMessage".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	/** Logs "gameObject.method(message)". */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnitySendMessage", gameObject + "." + method + "(" + message + ")");
	}
}
