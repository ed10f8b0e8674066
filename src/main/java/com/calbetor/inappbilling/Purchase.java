package com.calbetor.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase, read from the purchase data JSON that the billing service signs. */
public class Purchase {
	private final String mSku;
	private final String mToken;
	private final String mOrderId;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		mSku = json.getString("productId");
		mToken = json.getString("purchaseToken");
		mOrderId = json.optString("orderId");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
