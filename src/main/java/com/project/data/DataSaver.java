/*
 * Process-wide holder of the host activity, its context and the Unity player, plus helpers that
 * read device and package data through that context. Callers must assign MainActivityContext on
 * the instance() singleton before calling the version or install checks, which use it.
 * IsAppInstalled asks PackageManager for a package by name and maps NameNotFoundException to
 * false. IsAmazonBuild uses it to return true only when the second store is present and the first
 * is not.
 */
package com.project.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class DataSaver {

	public static DataSaver m_instance =null;
	public Context MainActivityContext;
	public UnityPlayer MainUnityPlayer;
	public Activity MainActivity;
	public static final String PACKAGE_GOOGLEPLAY_MARKET = "com.android.vending";
	public static final String PACKAGE_AMAZON_MARKET = "com.amazon.venezia";
	PackageInfo pInfo;

	
	
	public static DataSaver instance()
	{
		if (m_instance==null)
			m_instance = new DataSaver();
		return m_instance;
	}
	
	public String GetDeviceModel() {
		return android.os.Build.MODEL; 
		
	}	
	
	public String  GetVersionNumber(){
		try {
			// Fetched again on each call and stored in pInfo, which both version getters
			// overwrite.
			pInfo = MainActivityContext.getPackageManager().getPackageInfo(MainActivityContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "1.0";
		}
		
		return pInfo.versionName;
	}	
	
	
	public int  GetVersionCode(){
		try {
			pInfo = MainActivityContext.getPackageManager().getPackageInfo(MainActivityContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 1;
		}
		
		return pInfo.versionCode;
	}	
	
	

	public static boolean IsAppInstalled(String uri) {
	    PackageManager pm = DataSaver.instance().MainActivityContext.getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	public static boolean IsAmazonBuild(){
		boolean amazonMarket = false;
		// The empty branch means the first store's presence alone gives false.
		if (IsAppInstalled(PACKAGE_GOOGLEPLAY_MARKET) ) 
		{}
		else if (IsAppInstalled(PACKAGE_AMAZON_MARKET)) 
		{
			amazonMarket = true;
		}
		else
		{	
			Log.v("Review","Google play and Android market are not install in device");		
		}		
		return amazonMarket;
	}
	
}
