/*
 * Makes the Unity player the whole content view and hands the activity and player to the DataSaver
 * singleton, then passes pause and resume on to the indicator binding and activity results to the
 * billing helper.
 */
package com.quaridex.nrxfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calbetor.ActivityIndicatorPackage.ActivityIndicatorBinding;
import com.calbetor.inappbilling.InAppBillingBinding;
import com.project.data.DataSaver;
import com.unity3d.player.UnityPlayer;

/**
 * The app's launcher activity: it shows the Unity player and joins DataSaver, the loading
 * indicator and the billing helper to itself.
 */
public class MainActivity extends Activity {
	private UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// GameBindingsTest checks all three of these right after the activity is set up.
		DataSaver.instance().MainActivityContext = this;
		DataSaver.instance().MainActivity = this;
		DataSaver.instance().MainUnityPlayer = mUnityPlayer;
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityIndicatorBinding.instance().OnPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityIndicatorBinding.instance().OnResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mHelper is null before a billing session and after UnbindService; results the helper
		// declines, such as other request codes, go on to the default handling.
		if (InAppBillingBinding.mHelper == null
				|| !InAppBillingBinding.mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
