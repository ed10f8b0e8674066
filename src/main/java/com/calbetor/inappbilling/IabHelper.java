/*
 * Binds Google Play's billing service in startSetup and keeps the interface that each later call
 * uses, through to dispose, which unbinds it and drops the pending purchase listener.
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync each take the single mAsyncOperation
 * slot through flagStartAsync, and starting another before it is freed throws. Each frees the slot
 * before calling its listener. A purchase spans two calls: launchPurchaseFlow saves the request
 * code and listener, and handleActivityResult, reached from the activity's onActivityResult,
 * matches them, checks the signature with verifyPurchase and builds the Purchase. queryInventory
 * fills an Inventory first with verified purchases, then with details for just those SKUs.
 */
package com.calbetor.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3, "inapp" items) for
 * InAppBillingBinding: setup, the purchase flow, the inventory of owned purchases and consuming.
 * Every purchase is accepted only when its signature verifies with the app's public key. The async
 * operations run one at a time, posted to the main looper as the binding's own billing work is.
 */
public class IabHelper {
	/**
	 * Tag for the warning that verifyPurchase logs when a signature does not check out.
	 */
	private static final String TAG = "IabHelper";
	/**
	 * Passed first in every service call; startSetup asks isBillingSupported whether this version
	 * is served for "inapp" items.
	 */
	static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * consumeAsync reports this code for a null purchase, without calling the service.
	 */
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	// The helper's own result codes
	static final int IABHELPER_NO_SERVICE = -1001;
	/**
	 * All four codes are negative, so IabResult.isSuccess, which accepts only 0, reports each of
	 * them as a failure.
	 */
	static final int IABHELPER_REMOTE_EXCEPTION = -1002;
	static final int IABHELPER_BAD_RESPONSE = -1003;
	static final int IABHELPER_VERIFICATION_FAILED = -1004;
	/**
	 * handleActivityResult picks this when the activity result is not RESULT_OK but the service
	 * still sent code 0.
	 */
	static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * The async operations post their work here, so it runs on the main thread after the starting
	 * call returns, and their listeners are called there.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Name of the operation in progress, or null when none is; flagStartAsync reads it,
	 * flagEndAsync clears it.
	 */
	private String mAsyncOperation;
	/**
	 * Request code of the pending purchase screen; handleActivityResult ignores results carrying
	 * any other code.
	 */
	private int mRequestCode;
	/**
	 * Set only between a successful launch and its result; a null value makes handleActivityResult
	 * decline the result.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mPublicKey = base64PublicKey;
	}

	/** Binds the billing service and reports whether it supports API version 3 "inapp" items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The setup result comes from this connection's callback, after startSetup has returned,
		// unless bindService fails.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface gives null for a null binder or one that does not hold this
				// interface, and response then stays at NO_SERVICE.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = IABHELPER_NO_SERVICE;
				try {
					if (mService != null)
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any code but 0, whether from the service or the helper, gets the "not available"
				// message; the code itself stays in the result.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful" : "Billing v3 for in-app items is not available"));
			}
		};
		// The intent names the Play store package, since a service intent must be explicit to bind
		// on Android 5.0 and later.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
				.setPackage("com.android.vending");
		// When bindService returns false no connection callback follows, so the failure must be
		// reported here.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(IABHELPER_NO_SERVICE, "No billing service could be bound"));
	}

	public void dispose() {
		// Guards against dispose being called when startSetup never ran.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		// Dropping the listener makes a late purchase result fall through to the activity's own
		// handling.
		mPurchaseListener = null;
	}

	private void flagStartAsync(String operation) {
		// A second operation is refused, not queued; callers must wait for the first one's
		// listener.
		if (mAsyncOperation != null)
			throw new IllegalStateException("Can't start " + operation + " while " + mAsyncOperation + " is in progress");
		mAsyncOperation = operation;
	}

	/** Ends the async operation in progress, so that another can start. */
	public void flagEndAsync() {
		mAsyncOperation = null;
	}

	/**
	 * Starts the billing service's purchase screen for a result; handleActivityResult, called with
	 * that result, reports the purchase to the listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			// extraData travels as the developer payload; a RemoteException lands in the shared
			// catch below.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				// Saved only once the service agreed, so a failed launch leaves
				// handleActivityResult declining results.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// The result returns to the activity's onActivityResult under requestCode.
				act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				// Returns with the slot still taken; handleActivityResult frees it when the
				// screen's result arrives.
				return;
			}
			failure = new IabResult(response, "Unable to buy item " + sku);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to launch the purchase flow: " + e);
		}
		// Every failure path frees the slot before the listener runs, so the listener may retry.
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/** Returns false when the result is not the purchase flow's, and the activity handles it itself. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		// The listener is taken and the slot freed before it runs, so it can start consumeAsync or
		// a new purchase at once.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();
		// A missing RESPONSE_CODE extra counts as 0, and null data as a bad response; for example,
		// a cancelled screen with no extra becomes USER_CANCELLED, -1005, while RESULT_OK with
		// code 7 is reported as 7.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		IabResult result;
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_USER_CANCELLED : response,
					"Purchase not made, result code " + resultCode);
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			// The signature covers the raw JSON string, so it is checked before parsing; a missing
			// extra ends as a failed check because verifyPurchase catches runtime exceptions.
			if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
			} else {
				try {
					// Throws JSONException when productId or purchaseToken is missing, which
					// becomes a bad-response result.
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e.getMessage());
				}
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Gathers the owned purchases whose signatures verify, and their products' details. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		flagStartAsync("queryInventory");
		mHandler.post(new Runnable() {
			public void run() {
				// A new Inventory each run; after an early error the listener still gets whatever
				// purchases were already added.
				Inventory inventory = new Inventory();
				IabResult result = queryInventory(inventory);
				flagEndAsync();
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	private IabResult queryInventory(Inventory inventory) {
		String packageName = mContext.getPackageName();
		try {
			// A null continuation token asks for the owned items from the start of the list.
			Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error querying owned items");
			// The two lists run in parallel: the signature at index i belongs to the purchase data
			// at index i.
			ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < purchaseData.size(); i++) {
				// Purchases that fail the check are left out, with only the warning that
				// verifyPurchase logs.
				if (verifyPurchase(purchaseData.get(i), signatures.get(i))) {
					Purchase purchase = new Purchase(purchaseData.get(i));
					// Keyed by SKU, so a second purchase of the same SKU replaces the first.
					inventory.mPurchases.put(purchase.getSku(), purchase);
				}
			}
			Bundle query = new Bundle();
			// Details are asked only for the owned SKUs that passed the check; with none owned,
			// the list sent is empty.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(inventory.mPurchases.keySet()));
			Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
			response = details.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error querying item details");
			// Each entry is one product's JSON; a parse error ends the query as a bad response,
			// with the purchases kept.
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				SkuDetails skuDetails = new SkuDetails(json);
				inventory.mSkuDetails.put(skuDetails.getSku(), skuDetails);
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory: " + e);
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory data: " + e.getMessage());
		}
	}

	/** Consumes the purchase by its token; a null purchase is reported as not owned. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		mHandler.post(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// Only a non-null purchase reaches the service, which consumes it by its
					// purchase token.
					int response = purchase == null ? BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
							: mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Consumed" : "Error consuming");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e);
				}
				flagEndAsync();
				// The listener gets the same purchase back, so it can tell which one was consumed.
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** True when signature is the SHA1withRSA signature of signedData under the app's public key. */
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			// The key is decoded from Base64 and read as an X.509 public key on each call, so a
			// malformed key fails every check.
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// The bytes must be the received JSON unchanged; parsed and rewritten text would not
			// match the signature.
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | RuntimeException e) {
			Log.w(TAG, "Purchase signature not verified: " + e);
			return false;
		}
	}
}
