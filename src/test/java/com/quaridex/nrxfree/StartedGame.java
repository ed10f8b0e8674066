package com.quaridex.nrxfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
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

	/** Serves the Play billing stand-in, holding two products, for the billing bind intent. */
	protected PlayBillingStandIn servePlayBilling() throws Exception {
		PlayBillingStandIn play = new PlayBillingStandIn(activity);
		play.addProduct("gold", "Gold", "A bag of gold", "$0.99");
		play.addProduct("gems", "Gems", "A box of gems", "$1.99");
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "PlayBillingStandIn"), play);
		return play;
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
