/*
 * Forwards game analytics calls to FlurryAgent through a lazily created singleton. OnStartSession
 * opens a Flurry session with the DataSaver main activity context and turns on debug-level
 * logging, or only logs if that context is null. logEvent records a plain event or an event with
 * key-value parameters, and EndSession closes the session with the same context.
 */
package com.calbetor.flurrypackage;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.project.data.DataSaver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryBinding {
	public static FlurryBinding m_instance = null;
	public static FlurryBinding instance() {
		if (null == m_instance)
			m_instance = new FlurryBinding();
		return m_instance;
	}
	private FlurryBinding()
	{

	}
	public void OnStartSession (String apiKey) {
		if(DataSaver.instance().MainActivityContext!=null){
			FlurryAgent.onStartSession(DataSaver.instance().MainActivityContext, apiKey);
			FlurryAgent.setLogEnabled(true);	
			FlurryAgent.setLogEvents(true);	
			FlurryAgent.setLogLevel(Log.DEBUG);
			Log.v("Flurry","OnStartSession:ApiKey:"+apiKey);
		}
		else {
			Log.v("Flurry","OnStartSession:ApiKey:MainActivityContextIsNull");
			
		}

	}
	
	public void logEvent(String EventName) {
		FlurryAgent.logEvent(EventName);
		Log.v("Flurry","logEvent:EventName:"+EventName);
	}
	// Parementers is a comma separated list of key,value pairs
	public void logEvent(String EventName,String Parementers) {
		// split drops trailing empty strings, so "," yields zero items. An empty string yields one
		// empty item and is rejected as uneven, not as zero size.
		List<String> items = Arrays.asList(Parementers.split(","));
		if(items.size()!=0 && (items.size()%2)==0){
			Log.v("Flurry","logEvent:Paremeter:EventName:"+EventName);
			Map<String, String> EventParams = new HashMap<String, String>();
			// Reads two items per pass, so "level,3,mode,hard" becomes {level=3, mode=hard}.
			for(int i = 0; i < items.size(); i=i+2)
			{
				Log.v("Flurry","logEvent:Paremeter:Index"+i+":Param1:"+items.get(i)+":Param2:"+items.get(i+1));
				// A repeated key keeps its last value: "lvl,1,lvl,2" logs lvl=2.
				EventParams.put(items.get(i), items.get(i+1));
			}
			FlurryAgent.logEvent(EventName, EventParams);
		}
		else {
			if(items.size()==0){
				Log.v("Flurry","LogEvent:Event Params is Zero size");
			}
			else {
				Log.v("Flurry","LogEvent:Event Params Are not even");
			}
		}


	}
	public void EndSession() {
		FlurryAgent.onEndSession(DataSaver.instance().MainActivityContext);
	}
}
