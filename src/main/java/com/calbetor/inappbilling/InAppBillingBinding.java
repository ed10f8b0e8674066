/*
 * Bridges Google Play in-app billing to Unity through static state and static listeners shared by
 * one singleton. StartSession binds the billing service, which is used directly for SKU details
 * and token consumes, and it also sets up an IabHelper. A purchase runs as a chain: the purchase
 * flow reports to mPurchaseFinishedListener; a matching SKU triggers an inventory query, whose
 * listener consumes the purchase. The consume listener then tells the InAppBillingManager object
 * whether it succeeded. Results reach Unity as fields joined by "|||".
 */
package com.calbetor.inappbilling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.project.data.DataSaver;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

public class InAppBillingBinding {
	/**
	 * Set and cleared by mServiceConn; it stays null until the bound service connects.
	 */
	IInAppBillingService mService;
	// Debug tag, for logging
	private static final String TAG = "InAppBilling";
	// The helper object
	public static IabHelper mHelper;

	static Handler handler;


	/**
	 * Accumulates product records for RequestDataSuccessfull and is reset on each successful
	 * details response.
	 */
	private static String ValidSkus;
	private static Inventory allInventory;
	/**
	 * Set to the first requested SKU by RequestProductData and to the chosen SKU by BuyProduct;
	 * the purchase and inventory listeners compare against it and consume it.
	 */
	private static String productBeingPurchased;
	private static String [] allSkus;

	public static InAppBillingBinding m_instance = null;
	public static InAppBillingBinding instance() {
		if (null == m_instance){
			m_instance = new InAppBillingBinding();
			// Created only with the first instance, so instance() must run before any method that
			// posts to the handler.
			handler = new Handler(Looper.getMainLooper());
		}
		return m_instance;
	}
	private InAppBillingBinding()
	{
	}

	//********Helper Functions*  
	//Query the product inventory
	static IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory){
			if (result.isFailure()) {
				Log.d(TAG, "QueryInventoryFinishedListenerfailed: "+ result);
			}
			else{
				allInventory=inventory;
				Log.d(TAG, "QueryInventoryFinishedListener successful: Going to consume product asynchronously");
				// Consumes the purchase of productBeingPurchased from the fresh inventory, and the
				// outcome arrives in mConsumeFinishedListener.
				mHelper.consumeAsync(inventory.getPurchase(productBeingPurchased), mConsumeFinishedListener);
			}
		}   
	};

	//Did the product purchase 
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase){
			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "mPurchaseFinishedListener Failed: "+ result);
				// Layout is SKU|||token|||1|||orderId, or with a null purchase " ||| |||0||| ".
				// Then "||||" and the result text are appended.
				String stringToSend="";
				if(purchase!=null)
				{
					stringToSend+=purchase.getSku();
					stringToSend+="|||"+purchase.getToken();
					stringToSend+="|||1";
					stringToSend+="|||"+purchase.getOrderId();
				}
				else
				{
					stringToSend+=" ";
					stringToSend+="||| ";
					stringToSend+="|||0";
					stringToSend+="||| ";
				}

				stringToSend+="||||"+result.toString();
				UnityPlayer.UnitySendMessage("InAppBillingManager", "PurchaseProductFailed", stringToSend);
				return;
			}

			// A mismatched SKU is only logged, so Unity receives no message for it.
			if (purchase.getSku().equals(productBeingPurchased)){
				Log.d(TAG, "purchased product equals product being purchased. Will consume now");
				// Does not consume directly; it queries inventory first so the Purchase object
				// comes from the inventory.
				consumeItem();
			}
			else
			{
				Log.d(TAG, "failed and purchase SKU: "+ purchase.getSku()+" not equal to productIsBeingPurchased:"+productBeingPurchased);
			}
		}
	};
	//Did Consume Work?
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =  new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result){
			Log.d(TAG, "mConsumeFinishedListener Failed: "+ result);
			// Uses the same field layout as the failure payload but without the result suffix; the
			// result decides which Unity method receives it.
			String stringToSend="";
			if(purchase!=null){
				stringToSend+=purchase.getSku();
				stringToSend+="|||"+purchase.getToken();
				stringToSend+="|||1";
				stringToSend+="|||"+purchase.getOrderId();

			}
			else
			{
				stringToSend+=" ";
				stringToSend+="||| ";
				stringToSend+="|||0";
				stringToSend+="||| ";
			}

			if (result.isSuccess()) {
				//Call back the bindings object to initilise in game items 
				UnityPlayer.UnitySendMessage("InAppBillingManager", "PurchaseProductSuccessfull", stringToSend);
			}
			else {
				UnityPlayer.UnitySendMessage("InAppBillingManager", "PurchaseProductFailed", stringToSend);
			}
		}
	};
	public static void consumeItem() {
		Log.d(TAG, "consumeItem called");
		mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}
	//----------------External Binding Funcs
	public void StartSession(String publicKey)
	{
		// Binding is asynchronous, so mService is still null when this returns.
		DataSaver.instance().MainActivityContext.bindService(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
				mServiceConn, Context.BIND_AUTO_CREATE);
		String base64EncodedPublicKey = publicKey; 
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(DataSaver.instance().MainActivityContext, base64EncodedPublicKey);
		// Start setup. This is asynchronous and the specified listener will
		// be called with the results
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// There was a problem setting up billing.
					Log.d(TAG, "In-app Billing setup failed: " + result);
					UnityPlayer.UnitySendMessage("InAppBillingManager", "IabInitializeFailed", result.toString());
				} else {
					Log.d(TAG, "In-app Billing is set up OK");
					UnityPlayer.UnitySendMessage("InAppBillingManager", "IabInitializeSuccessfull", result.toString());
				}
			}
		});
	}
	public void UnbindService() {
		if(mHelper != null) mHelper.dispose();
		// Leaves mHelper null, so purchases need StartSession again.
		mHelper = null;
	}
	public void RequestProductData(String skusString) {
		// The regex trims spaces around commas: "a , b" gives ["a","b"].
		allSkus=skusString.split("\\s*,\\s*");
		productBeingPurchased=allSkus[0];

		Runnable myRunable = new Runnable() {
			public void run() {
				ArrayList<String> additionalSkuList = new ArrayList<String>();
				for (int i=0;i<allSkus.length;i++)
				{
					additionalSkuList.add(allSkus[i]);
				}
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST",additionalSkuList);
				try 
				{
					// Billing API version 3 with "inapp" items.
					Bundle skuDetails = mService.getSkuDetails(IabHelper.API_VERSION, DataSaver.instance().MainActivity.getPackageName(), "inapp", querySkus);
					Log.v("InAppBilling","Bundle:Size"+skuDetails.size());
					int response = skuDetails.getInt("RESPONSE_CODE");
					if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) 
					{
						ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
						int k=0;
						ValidSkus="";
						// Unity is messaged once per product with the string so far; with two
						// products it gets first one record, then both.
						for (String thisResponse : responseList) 
						{
							JSONObject object = new JSONObject(thisResponse);
							String Sku = object.getString("productId");
							String Title = object.getString("title");
							String Price = object.getString("price");
							String Description = object.getString("description");
							object.getString("type");

							// Each record is sku|||title|||description|||price|||$|||price, and it
							// ends with "||||".
							ValidSkus+=Sku+"|||";
							ValidSkus+=Title+"|||";
							ValidSkus+=Description+"|||";
							ValidSkus+=Price+"|||";
							ValidSkus+="$|||";
							ValidSkus+=Price+"||||";
							Log.v("InAppBilling","SkuDeatils:index:"+k+":Sku:"+Sku+":Price:"+Price);
							k++;
							UnityPlayer.UnitySendMessage("InAppBillingManager", "RequestDataSuccessfull", ValidSkus);

						}
					}
					else
					{
						// Any response code other than OK lands here.
						Log.v("InAppBilling","Response is 0");
						UnityPlayer.UnitySendMessage("InAppBillingManager", "RequestDataFailed", "Response is 0");
					}

				}
				catch (Exception e)
				{
					Log.v("InAppBilling","Exception:"+e);
					UnityPlayer.UnitySendMessage("InAppBillingManager", "RequestDataFailed", e.getMessage());
				}
			}
		};

		handler.post(myRunable);
	}
	public void BuyProduct(String productSku)
	{
		// Stored before posting, so the runnable and the listeners see this SKU.
		productBeingPurchased=productSku;
		Runnable myRunable = new Runnable() {
			public void run() {
				Log.v("InAppBilling","Going to buy product:"+productBeingPurchased);
				mHelper.flagEndAsync();
				// Runs on the main thread through the handler, with request code 1001 and the
				// static purchase listener.
				mHelper.launchPurchaseFlow(DataSaver.instance().MainActivity, productBeingPurchased, 1001, mPurchaseFinishedListener, "");
			}
		};
		handler.post(myRunable);
	}
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};


	static String  CreateProductToSend(Inventory inventory)
	{
		Log.v("Go","inventory Length:"+inventory.getAllOwnedSkus().size()+":toStirng:"+inventory.getAllOwnedSkus().toString());
		String stringToReturn="";
		for (int i=0;i<allSkus.length;i++)
		{
			if(inventory.hasDetails(allSkus[i]))
			{
				SkuDetails inventoryDetail=inventory.getSkuDetails(allSkus[i]);
				stringToReturn=inventoryDetail.getSku();
				stringToReturn+="|||"+inventoryDetail.getTitle();
				stringToReturn+="|||"+inventoryDetail.getDescription();
				stringToReturn+="|||"+inventoryDetail.getPrice();
				stringToReturn+="|||$";
				stringToReturn+="|||"+inventoryDetail.getPrice();
				stringToReturn+="||||";
			}
		}
		return stringToReturn;
	}

	public void consumePurchase(String token)
	{
		try {
			// Consumes by token straight through the service. Any failure, including a null
			// mService, is only logged, and Unity gets no message.
			mService.consumePurchase(IabHelper.API_VERSION, UnityPlayer.currentActivity.getPackageName(), token);
			Log.v("InAppBilling"," Purchased Product Consumed:"+token);
		} catch (Exception e) {
			Log.v("InAppBilling","Exception on Consume Purchase:"+e);
		}

	}
}
