/*
 * Plain stand-in for Google Play's in-app billing service, the Play store's side of
 * IInAppBillingService, which is not rebuilt here. It holds a catalogue of products and the
 * purchases owned. It answers unpaid: its purchase screen ends every buy as cancelled, unless a
 * test's own call to payAndSignWith sets it to pay and to sign with that test's key.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;
	private final Context context;
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
	/** Owned purchases by token: purchase data and signature. */
	private final Map<String, String[]> owned = new LinkedHashMap<>();
	private PrivateKey signingKey;
	private String buyingPackage, buyingSku, buyingPayload;
	private int orders;

	public PlayBillingStandIn(Context context) {
		this.context = context;
	}

	public void addProduct(String sku, String title, String description, String price) throws JSONException {
		catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
				.put("title", title).put("description", description));
	}

	/** For a test's own call only: the purchase screen then pays and signs with this key. */
	public void payAndSignWith(PrivateKey key) {
		signingKey = key;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (catalogue.containsKey(sku))
				details.add(catalogue.get(sku).toString());
		Bundle bundle = response(OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue.containsKey(sku))
			return response(ITEM_UNAVAILABLE);
		buyingPackage = packageName;
		buyingSku = sku;
		buyingPayload = developerPayload;
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		Bundle bundle = response(OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/** The purchase screen: ends the buy that getBuyIntent began and gives what it returns to the app. */
	public ActivityResult purchaseScreen() throws JSONException, GeneralSecurityException {
		if (signingKey == null)
			return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", USER_CANCELED));
		orders++;
		String token = "token-" + buyingSku + "-" + orders;
		String purchaseData = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", buyingPackage)
				.put("productId", buyingSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", buyingPayload).put("purchaseToken", token).toString();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(signingKey);
		signer.update(purchaseData.getBytes(StandardCharsets.UTF_8));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		owned.put(token, new String[] {purchaseData, signature});
		return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", OK)
				.putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature));
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> purchaseData = new ArrayList<>(), signatures = new ArrayList<>();
		for (String[] purchase : owned.values()) {
			purchaseData.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = response(OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
