/*
 * Keeps one process-wide progress dialog and remembers its text and cancel flag so it can be
 * rebuilt. Show and hide work is posted to the main thread through a shared handler. OnPause and
 * OnResume hide the dialog and then restore it across lifecycle changes.
 */
package com.calbetor.ActivityIndicatorPackage;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.project.data.DataSaver;

public class ActivityIndicatorBinding
{

	public static ActivityIndicatorBinding m_instance = null;
	ProgressDialog pd;
	static Handler handler;
	
	public boolean isShowing = false;
	String lastDialogText = "Loading";
	boolean lastDialogCancellable = false;
	
	public static ActivityIndicatorBinding instance()
	{
		if(m_instance == null)
			m_instance = new ActivityIndicatorBinding();
		
		// The handler is set only here, so instance() must run before ShowActivityIndicator or
		// HideActivityIndicator.
		handler = new Handler(Looper.getMainLooper());
		
		return m_instance;
		
	}
	private ActivityIndicatorBinding()
	{
		
		
	}
		
	public void ShowActivityIndicator(final String text, final boolean iSCancellable)
	{
		Log.v("Unity","Going to show activity indicator");
		try
		{
			Runnable myRunable = new Runnable(){
				public void run(){
					
					lastDialogCancellable = iSCancellable;
					lastDialogText = text;
					// Dismissing the old dialog first means repeated calls leave only one dialog
					// on screen.
					if(pd != null)
					{
						pd.dismiss();
					}
						pd = ProgressDialog.show(DataSaver.instance().MainActivityContext,
								"",
								text, false,false);
						pd.setCanceledOnTouchOutside(iSCancellable);
						
						isShowing = true;
						
					}   
				
				};
				handler.post(myRunable);
		}
		catch(Exception e)
		{
			Log.v("Unity","Exception in Showing Activity Indicator::" + e.getMessage());
			
			isShowing = false;
		
		}
	}
	
	public void HideActivityIndicator()
	{
		Log.v("Unity","Going to hide activity indicator");
		
		Runnable myRunable = new Runnable(){
			
			public void run(){
				
				if(pd != null && pd.isShowing())
				{
					pd.dismiss();
				}
				
				isShowing = false;
				
			}   
		
		};
		
		handler.post(myRunable);
			
			
	}
	
	public void OnPause() 
	{
		if(pd != null && pd.isShowing())
		{
			// hide() keeps pd and isShowing, so OnResume can still tell the dialog should be
			// visible.
			pd.hide();
		}
	}

	public void OnResume()
	{
		
		
		
		if( pd != null)
	       Log.v("Unity","Activity indicator:: On Resume::" + isShowing + "::DialogueShowing::" + pd.isShowing());
		else
			Log.v("Unity","Activity indicator:: On Resume::" + isShowing + "::DialogueShowing is null");
		
		// If isShowing is set, the dialog is rebuilt from the saved text and flag; otherwise any
		// leftover visible dialog is dismissed.
		if(isShowing)
		{
			ShowActivityIndicator(lastDialogText, lastDialogCancellable);
		
		}
		else if(pd != null && pd.isShowing())
		{
			pd.dismiss();
		}
	}
	
}
