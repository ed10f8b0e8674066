/*
 * Checks the bindings that need no billing: DataSaver's links to the activity and its store
 * checks, the activity indicator's dialogs across pause and resume, alert dialogs with or without
 * a text field, and the review and browser links. Each binding's result is read from Robolectric:
 * dialogs shown, activities started, and the messages the game received. received() is called
 * after each binding call to run posted work on the main looper before anything is checked.
 */
package com.quaridex.nrxfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calbetor.ActivityIndicatorPackage.ActivityIndicatorBinding;
import com.calbetor.alertdialogpackage.AlertDialogBinding;
import com.calbetor.reviewpackage.ReviewBinding;
import com.project.data.DataSaver;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GameBindingsTest extends StartedGame {

	@Test
	public void startJoinsDataSaverAndReadsTheManifest() {
		DataSaver data = DataSaver.instance();
		assertSame(activity, data.MainActivityContext);
		assertSame(activity, data.MainActivity);
		assertSame(activity, UnityPlayer.currentActivity);
		// The player's parent is the content frame, since onCreate passed the player to
		// setContentView.
		assertSame(data.MainUnityPlayer.getParent(), activity.findViewById(android.R.id.content));
		// These expected values must match the manifest the tests run with.
		assertEquals("1.3", data.GetVersionNumber());
		assertEquals(7, data.GetVersionCode());
	}

	@Test
	public void storesDecideInstalledAndAmazonBuild() {
		assertFalse(DataSaver.IsAppInstalled(DataSaver.PACKAGE_AMAZON_MARKET));
		assertFalse(DataSaver.IsAmazonBuild());
		// With only the Amazon store installed the build counts as Amazon; once Play is installed
		// too, it no longer does.
		install(DataSaver.PACKAGE_AMAZON_MARKET);
		assertTrue(DataSaver.IsAppInstalled(DataSaver.PACKAGE_AMAZON_MARKET));
		assertTrue(DataSaver.IsAmazonBuild());
		install(DataSaver.PACKAGE_GOOGLEPLAY_MARKET);
		assertFalse(DataSaver.IsAmazonBuild());
	}

	@Test
	public void indicatorShowsHidesAndComesBackAfterPause() {
		ActivityIndicatorBinding indicator = ActivityIndicatorBinding.instance();
		indicator.ShowActivityIndicator("Loading levels", false);
		received();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals("Loading levels", shadowOf((AlertDialog) shown).getMessage());
		indicator.HideActivityIndicator();
		received();
		assertFalse(shown.isShowing());

		indicator.ShowActivityIndicator("Saving", false);
		received();
		Dialog first = ShadowDialog.getLatestDialog();
		// Showing again dismisses the earlier dialog before the new one appears.
		indicator.ShowActivityIndicator("Saving", false);
		received();
		assertTrue(shadowOf(first).hasBeenDismissed());
		Dialog saving = ShadowDialog.getLatestDialog();
		// Pausing hides the dialog; resuming dismisses it and shows a new one with the same
		// message.
		controller.pause();
		assertFalse(saving.isShowing());
		controller.resume();
		received();
		assertTrue(shadowOf(saving).hasBeenDismissed());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Saving", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void alertButtonSendsTitleAndMessage() {
		// An empty negative text hides that button; a positive click sends
		// object.method(title|||message) to the game.
		AlertDialogBinding.instance().ShowAlertDialog("Quit", "Leave?", "Yes", "", "Menu", "OnYes", "OnNo", "F");
		received();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Menu.OnYes(Quit|||Leave?)", lastReceived());
	}

	@Test
	public void textFieldPopupSendsTheTypedText() {
		// With "T" the dialog's view is an EditText, and the typed text, not the message, goes
		// into what is sent.
		AlertDialogBinding.instance().ShowAlertDialog("Name", "Bob", "OK", "Cancel", "Menu", "OnOk", "OnCancel", "T");
		received();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Alice");
		// The negative button sends the method named for it, OnCancel, with the typed text.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("Menu.OnCancel(Name|||Alice)", lastReceived());

		// The second dialog has an empty negative text, and its positive button sends OnOk.
		AlertDialogBinding.instance().ShowAlertDialog("Name", "", "OK", "", "Menu", "OnOk", "", "T");
		received();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Carol");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Menu.OnOk(Name|||Carol)", lastReceived());
	}

	@Test
	public void reviewOpensThePlayStorePageOnlyWithAStore() {
		// With no store installed, no activity is started at all.
		ReviewBinding.instance().OpenReviewLink();
		assertNull(shadowOf(activity).getNextStartedActivity());
		install(DataSaver.PACKAGE_GOOGLEPLAY_MARKET);
		ReviewBinding.instance().OpenReviewLink();
		// The store link carries the app's own package name.
		assertEquals("market://details?id=com.quaridex.nrxfree", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void browserOpensOnlyValidLinks() {
		// Text that does not parse as a link starts nothing.
		ReviewBinding.openLinkOnBrowser("not a link");
		assertNull(shadowOf(activity).getNextStartedActivity());
		ReviewBinding.openLinkOnBrowser("https://example.com/game");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/game", browser.getDataString());
	}
}
