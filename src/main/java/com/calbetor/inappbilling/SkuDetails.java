/*
 * Parses one product's JSON once, in the constructor, and keeps four strings; getSku gives the key
 * IabHelper.queryInventory files it under.
 */
package com.calbetor.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, read from the JSON that the billing service's getSkuDetails gives. */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	/**
	 * Throws JSONException if any of the four fields is missing, which queryInventory turns into a
	 * bad-response result.
	 */
	public SkuDetails(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		mSku = object.getString("productId");
		mTitle = object.getString("title");
		mDescription = object.getString("description");
		mPrice = object.getString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
