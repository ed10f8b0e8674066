/*
 * Receives Vungle ad callbacks and relays them to Unity scene objects with UnitySendMessage and
 * empty payloads. Ad start and end go to SDKManager. A view counts as completed for GameManager
 * when the watched fraction reaches 0.8.
 */
package com.calbetor.Vungle;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vungle.sdk.VunglePub;

public class VungleDelegates implements VunglePub.EventListener{
	VungleDelegates(){
		Log.i("VungleDelegateAdaptor","Initiated");
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onVungleView(double timeInSec, double totalTime) {
		// Counts as completed once at least 80% of the ad was watched
		if(timeInSec/totalTime>=0.8)
		{
			// For example, 24 of 30 seconds gives 0.8 and sends, while 23 gives about 0.77 and
			// sends nothing. With totalTime 0, any positive time yields Infinity and sends, but 0
			// yields NaN and does not.
			Log.i("VungleDelegateAdaptor","completed view");
			UnityPlayer.UnitySendMessage("GameManager", "VungleVideoCompleted", "");
		}
	}


	@Override
	public void onVungleAdStart() {
		Log.i("VungleDelegateAdaptor","ad start");
		UnityPlayer.UnitySendMessage("SDKManager", "OnVungleAdStart", "");
	}

	@Override
	public void onVungleAdEnd() {
		Log.i("VungleDelegateAdaptor","ad start");
		UnityPlayer.UnitySendMessage("SDKManager", "OnVungleAdEnd", "");
	}
}
