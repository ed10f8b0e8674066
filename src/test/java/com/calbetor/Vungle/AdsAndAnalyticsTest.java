/*
 * Tests the Flurry and Vungle bindings by what they leave behind: Flurry events are read back from
 * Robolectric's log under the FlurryAgent tag, and Vungle callbacks from the messages the game
 * received.
 */
package com.calbetor.Vungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbetor.flurrypackage.FlurryBinding;
import com.project.data.DataSaver;
import com.quaridex.nrxfree.StartedGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsAndAnalyticsTest extends StartedGame {

	/** The events that the Flurry replacement recorded. */
	private static List<String> flurryEvents() {
		List<String> events = new ArrayList<String>();
		// Only lines beginning with "event: " count, so other lines under the tag are ignored.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.startsWith("event: "))
				events.add(item.msg);
		return events;
	}

	@Test
	public void flurryRecordsEventsWithEvenParametersWhileTheSessionIsOpen() {
		FlurryBinding flurry = FlurryBinding.instance();
		flurry.OnStartSession("flurry-key");
		flurry.logEvent("Level", "a,1,b,2");
		// This call has an odd count of comma-separated values, and the assertion expects it
		// dropped, as well as the Quit event logged after EndSession.
		flurry.logEvent("Level", "a,1,b");
		flurry.EndSession();
		flurry.logEvent("Quit");
		assertEquals(Arrays.asList("event: Level {a=1, b=2}"), flurryEvents());
	}

	@Test
	public void flurrySessionNeedsTheActivity() {
		// With no activity in DataSaver, the test expects no event at all to be logged.
		DataSaver.instance().MainActivityContext = null;
		FlurryBinding.instance().OnStartSession("flurry-key");
		FlurryBinding.instance().logEvent("Level");
		assertTrue(flurryEvents().isEmpty());
	}

	@Test
	public void incentiveVideoReportsStartCompletionAndEnd() {
		VungleBinding.instance().OnStartSession("vungle-app");
		assertTrue(VungleBinding.IsVideoAvailable());
		VungleBinding.instance().ShowIncentiveVideo();
		assertEquals(Arrays.asList("SDKManager.OnVungleAdStart()", "GameManager.VungleVideoCompleted()",
				"SDKManager.OnVungleAdEnd()"), received());
	}

	@Test
	public void viewUnderEightyPercentIsNotCompleted() {
		// 23.9 of 30 is about 79.7 percent, under 80 (24 would be exactly 80), so no message may
		// reach the game.
		new VungleDelegates().onVungleView(23.9, 30);
		assertTrue(received().isEmpty());
	}
}
