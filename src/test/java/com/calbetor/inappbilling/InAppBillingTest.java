/*
 * Drives InAppBillingBinding against a PlayBillingStandIn served for the billing bind intent and
 * checks what the game receives. Each test makes a new RSA key pair: its public half, Base64
 * without line breaks, is the app key that StartSession gets, and its private half signs purchases
 * so that IabHelper's check passes. The buy helper runs a whole purchase, from BuyProduct to
 * delivering the screen's result to the activity.
 */
package com.calbetor.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.util.Base64;

import com.android.vending.billing.PlayBillingStandIn;
import com.quaridex.nrxfree.StartedGame;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class InAppBillingTest extends StartedGame {
	private PlayBillingStandIn play;
	private KeyPair appKeys;
	private InAppBillingBinding billing;

	@Before
	public void makeStandIn() throws Exception {
		appKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		billing = InAppBillingBinding.instance();
	}

	/** Serves the stand-in for the billing bind intent and starts the session as the game does. */
	private void startServed() throws Exception {
		play = servePlayBilling();
		billing.StartSession(Base64.encodeToString(appKeys.getPublic().getEncoded(), Base64.NO_WRAP));
		// Runs the main looper so setup finishes before the test goes on; the messages it returns
		// are not needed here.
		received();
	}

	/** Buys as the game does, and answers the stand-in's purchase screen. */
	private String buy(String sku, PrivateKey signingKey) throws Exception {
		// Only a given key is passed to play for signing; unpaidBuyFails passes null.
		if (signingKey != null)
			play.payAndSignWith(signingKey);
		billing.BuyProduct(sku);
		received();
		// Takes the screen launchPurchaseFlow started for a result, gets play's answer and
		// delivers it to MainActivity.onActivityResult, which hands it to
		// IabHelper.handleActivityResult.
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		ActivityResult result = play.purchaseScreen();
		shadowOf(activity).receiveResult(screen.intent, result.getResultCode(), result.getResultData());
		// lastReceived runs the main looper first, so work posted after the result has run too.
		return lastReceived();
	}

	@Test
	public void startSessionReportsSetupToTheGame() throws Exception {
		startServed();
		assertTrue(lastReceived(), lastReceived().startsWith("InAppBillingManager.IabInitializeSuccessfull(IabResult: Setup successful"));
	}

	@Test
	public void startSessionFailsWhereNoBillingServiceCanBeBound() {
		// Nothing is served for the bind intent here, so setup must end in the failed message.
		billing.StartSession("key");
		assertTrue(lastReceived(), lastReceived().startsWith("InAppBillingManager.IabInitializeFailed("));
	}

	@Test
	public void requestProductDataSendsEveryProduct() throws Exception {
		startServed();
		billing.RequestProductData("gold, gems");
		// Per product the expected text holds six fields split by "|||", with "||||" after each
		// product, in the order requested.
		assertEquals("InAppBillingManager.RequestDataSuccessfull(gold|||Gold|||A bag of gold|||$0.99|||$|||$0.99||||"
				+ "gems|||Gems|||A box of gems|||$1.99|||$|||$1.99||||)", lastReceived());
	}

	@Test
	public void unpaidBuyFails() throws Exception {
		startServed();
		String sent = buy("gold", null);
		assertTrue(sent, sent.startsWith("InAppBillingManager.PurchaseProductFailed( ||| |||0||| ||||IabResult"));
	}

	@Test
	public void paidBuyIsConsumedAndReported() throws Exception {
		startServed();
		assertEquals("InAppBillingManager.PurchaseProductSuccessfull(gold|||token-gold-1|||1|||GPA.0000-1)",
				buy("gold", appKeys.getPrivate()));
		// The owned list is empty after a paid buy, so the binding has consumed the purchase.
		assertTrue(play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}

	@Test
	public void purchaseSignedWithAnotherKeyFails() throws Exception {
		startServed();
		String sent = buy("gold", KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		// "IabResult: Signature" is IabResult.toString of the verification-failed result, whose
		// message starts with "Signature".
		assertTrue(sent, sent.startsWith("InAppBillingManager.PurchaseProductFailed( ||| |||0||| ||||IabResult: Signature"));
	}

	@Test
	public void consumePurchaseConsumesAnOwnedToken() throws Exception {
		startServed();
		play.payAndSignWith(appKeys.getPrivate());
		// Buys straight from play, past the binding, so that consumePurchase can then be tried on
		// its token alone.
		play.getBuyIntent(3, activity.getPackageName(), "gems", "inapp", "");
		play.purchaseScreen();
		// The token follows the pattern seen in paidBuyIsConsumedAndReported, token-<sku>-1.
		billing.consumePurchase("token-gems-1");
		assertTrue(play.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}

	@Test
	public void unbindServiceUnbindsTheHelper() throws Exception {
		startServed();
		billing.UnbindService();
		assertNull(InAppBillingBinding.mHelper);
		// Exactly one connection is unbound, the one that startSetup bound.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}
}
