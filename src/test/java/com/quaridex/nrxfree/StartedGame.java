package com.quaridex.nrxfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calbetor.ActivityIndicatorPackage.ActivityIndicatorBinding;
import com.calbetor.inappbilling.InAppBillingBinding;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity as Android would before each test. The bindings' singletons outlive a test
 * in Robolectric, so those that keep state are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame() {
		ActivityIndicatorBinding.m_instance = null;
		InAppBillingBinding.m_instance = null;
		InAppBillingBinding.mHelper = null;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/** Runs what was posted to the main looper, then gives each message that the game received. */
	protected static List<String> received() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage"))
			messages.add(item.msg);
		return messages;
	}

	protected static String lastReceived() {
		List<String> messages = received();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}
}
