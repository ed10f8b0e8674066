/*
 * Small working replacement for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which
 * no registry here serves. It keeps the session that onStartSession opens, and records each event
 * of an open session, with its parameters, by writing it to the log under the tag "FlurryAgent",
 * as far as the log settings allow. Nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String sessionApiKey;
	private static boolean logEnabled;
	private static boolean logEvents;
	private static int logLevel = Log.WARN;

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		sessionApiKey = apiKey;
		log("session started: " + apiKey);
	}

	public static void onEndSession(Context context) {
		log("session ended: " + sessionApiKey);
		sessionApiKey = null;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, Collections.<String, String>emptyMap());
	}

	/** Records "event: name {parameters}" while a session is open. */
	public static void logEvent(String eventName, Map<String, String> parameters) {
		if (sessionApiKey != null && logEvents)
			log("event: " + eventName + " " + parameters);
	}

	private static void log(String message) {
		if (logEnabled && Log.DEBUG >= logLevel)
			Log.d(TAG, message);
	}
}
