/*
 * Plain stand-in for the Vungle video ad SDK (com.vungle.sdk.VunglePub), an ad service that is
 * not rebuilt here. After init a video is always available, and showing one plays it at once
 * through the event listener: ad start, a view of its whole length, ad end. No video is shown.
 */
package com.vungle.sdk;

import android.content.Context;

public final class VunglePub {
	/** Length in seconds of the stand-in's video. */
	private static final double VIDEO_SECONDS = 30;
	private static String appId;
	private static EventListener eventListener;

	public interface EventListener {
		void onVungleAdStart();

		void onVungleView(double watchedSeconds, double videoSeconds);

		void onVungleAdEnd();
	}

	private VunglePub() {
	}

	public static void init(Context context, String id) {
		appId = id;
	}

	/** No screen is shown, so the back button and rotation settings change nothing. */
	public static void setBackButtonEnabled(boolean enabled) {
	}

	public static void setAutoRotation(boolean enabled) {
	}

	public static void setEventListener(EventListener listener) {
		eventListener = listener;
	}

	public static boolean isVideoAvailable(boolean checkNow) {
		return appId != null;
	}

	public static void displayIncentivizedAdvert(boolean showCloseButton) {
		play();
	}

	public static void displayAdvert() {
		play();
	}

	private static void play() {
		if (appId == null || eventListener == null)
			return;
		eventListener.onVungleAdStart();
		eventListener.onVungleView(VIDEO_SECONDS, VIDEO_SECONDS);
		eventListener.onVungleAdEnd();
	}
}
