/*
 * Wraps the Vungle ad SDK in a lazily created singleton. OnStartSession must run first: it
 * initialises the SDK with the DataSaver main activity context and registers a VungleDelegates
 * listener. After that, the video methods query or display ads. If that context is null, the
 * session start only logs.
 */
package com.calbetor.Vungle;

import android.os.Build;
import android.util.Log;

import com.project.data.DataSaver;
import com.vungle.sdk.VunglePub;

public class VungleBinding {
	public static VungleBinding m_instance = null;

	public static VungleBinding instance() {
		if (null == m_instance)
			m_instance = new VungleBinding();
		return m_instance;
	}

	private VungleBinding() {
		// Logs the device model once, when the singleton is first built.
		Log.v("Version","Kindle Fire :"+ Build.MODEL);
	}
	public void OnStartSession(String ApiKey) {
		if ( DataSaver.instance().MainActivityContext!=null){
			Log.v("Vungle","OnStartSession:ApiKey:"+ApiKey);
	        VunglePub.init(DataSaver.instance().MainActivityContext,ApiKey);
	        VunglePub.setBackButtonEnabled(true);
			VunglePub.setAutoRotation(true);
	        // Ad start, end and view progress now reach Unity through VungleDelegates.
	        VunglePub.setEventListener(new VungleDelegates());
		}
		else {
			Log.v("Vungle","OnStartSession:ApiKey:MainActivityContextIsNull");

		}
	
	}
	/**
	 * Static, so callers can check availability without going through instance().
	 */
	public static boolean IsVideoAvailable(){
		return VunglePub.isVideoAvailable(true);
	}
	public  void ShowIncentiveVideo(){
		Log.v("Vungle", "ShowIncentiveVideo");
		VunglePub.displayIncentivizedAdvert(true);
	}
	public  void ShowNonIncentiveVideo(){
		VunglePub.displayAdvert();
	}
}
