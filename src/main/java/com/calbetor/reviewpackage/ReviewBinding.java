package com.calbetor.reviewpackage;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.project.data.DataSaver;

public class ReviewBinding {

	
	    public static final String PACKAGE_GOOGLEPLAY_MARKET = "com.android.vending";
	    public static final String PACKAGE_AMAZON_MARKET = "com.amazon.venezia";
	    /**
	     * Created lazily on the first instance() call and reused after that.
	     */
	    private static ReviewBinding m_instance;
	    
	    
	    public static ReviewBinding instance()
	    {
	    	if (m_instance == null)
	    		m_instance = new ReviewBinding();
	    	    	
	    	Log.v("Review","Returning Instance");
	    	
	    	return m_instance;
	    }
	    
	    private ReviewBinding()
	    {  	
	    	
	    } 
	    
	    
		//Open the Store for user to review the application
		public void OpenReviewLink()
		{
			String packageName = DataSaver.instance().MainActivityContext.getPackageName();
			
			// When both stores are installed, only this first branch runs.
			if (DataSaver.IsAppInstalled(PACKAGE_GOOGLEPLAY_MARKET)) 
			{
				
				Log.v("Review","PackageName:"+packageName);
				
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
				DataSaver.instance().MainActivityContext.startActivity(goToMarket);
			}
			else if (DataSaver.IsAppInstalled(PACKAGE_AMAZON_MARKET)) 
			{

				Log.v("Review","PackageName:"+packageName);
			
				Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
				DataSaver.instance().MainActivityContext.startActivity(goToMarket);
			}
			else
			{	
				Log.v("Review","Google play and Android market are not install in device");		
			}		
		}
		public static void openLinkOnBrowser(String link)
		{
			// An invalid link is skipped with no log and no exception.
			if(URLUtil.isValidUrl(link)){
				Uri uriUrl = Uri.parse(link);
	            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
	            DataSaver.instance().MainActivityContext.startActivity(launchBrowser);
			}
		}
}
