/*
 * Runs each binding once in a game's order, printing the device details, what the activity started
 * and every message the game received. Android's logs are streamed to standard output while it
 * runs. idle() is called wherever work was posted to the main looper, so it runs before the next
 * step reads its result. The billing part runs a whole purchase: the screen's result is fetched
 * from the PlayBillingStandIn and delivered to the activity.
 */
package com.quaridex.nrxfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.DialogInterface;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.calbetor.ActivityIndicatorPackage.ActivityIndicatorBinding;
import com.calbetor.Vungle.VungleBinding;
import com.calbetor.alertdialogpackage.AlertDialogBinding;
import com.calbetor.flurrypackage.FlurryBinding;
import com.calbetor.inappbilling.InAppBillingBinding;
import com.calbetor.reviewpackage.ReviewBinding;
import com.project.data.DataSaver;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: Android's part (MainActivity started, the Play store installed, the
 * Play billing stand-in served), then each binding called once as the game's scripts would.
 */
public class GameExample extends StartedGame {

	@Test
	public void run() throws Exception {
		// Streams every Robolectric log line to standard output as it is written.
		ShadowLog.stream = System.out;
		PlayBillingStandIn play = servePlayBilling();
		// Needed before OpenReviewLink below, since without Play installed no activity is started
		// and reading its data would fail.
		install(DataSaver.PACKAGE_GOOGLEPLAY_MARKET);

		DataSaver data = DataSaver.instance();
		System.out.println("Device: " + data.GetDeviceModel() + ", version " + data.GetVersionNumber() + " ("
				+ data.GetVersionCode() + "), Play installed: " + DataSaver.IsAppInstalled(DataSaver.PACKAGE_GOOGLEPLAY_MARKET)
				+ ", Amazon build: " + DataSaver.IsAmazonBuild());

		ActivityIndicatorBinding.instance().ShowActivityIndicator("Loading", false);
		idle();
		ActivityIndicatorBinding.instance().HideActivityIndicator();
		AlertDialogBinding.instance().ShowAlertDialog("Quit", "Leave the game?", "Yes", "No", "GameManager", "OnQuit", "OnStay", "F");
		idle();
		// Clicking the positive button sends the game the OnQuit message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		ReviewBinding.instance().OpenReviewLink();
		// The started activity's data is the Play store link to the app.
		System.out.println("Review opened: " + shadowOf(activity).getNextStartedActivity().getDataString());

		FlurryBinding.instance().OnStartSession("FLURRY_API_KEY");
		FlurryBinding.instance().logEvent("GameStarted");
		FlurryBinding.instance().logEvent("LevelDone", "level,3,stars,2");
		FlurryBinding.instance().EndSession();

		VungleBinding.instance().OnStartSession("VUNGLE_APP_ID");
		System.out.println("Video available: " + VungleBinding.IsVideoAvailable());
		VungleBinding.instance().ShowIncentiveVideo();

		InAppBillingBinding billing = InAppBillingBinding.instance();
		billing.StartSession("APP_PUBLIC_KEY_FROM_PLAY_CONSOLE");
		// Runs the setup posted when the service connects, before any billing call needs the
		// service.
		idle();
		billing.RequestProductData("gold,gems");
		billing.BuyProduct("gold");
		idle();
		// Takes the purchase screen started for a result, gets play's answer and delivers it, as
		// the activity would receive it.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		ActivityResult answer = play.purchaseScreen();
		shadowOf(activity).receiveResult(screen.intent, answer.getResultCode(), answer.getResultData());
		idle();
		// Unbinds the billing service last, after the purchase result has been handled.
		billing.UnbindService();

		System.out.println("What the game received:");
		// Every message the game received went to the log under this tag, in order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage"))
			System.out.println("  " + item.msg);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
