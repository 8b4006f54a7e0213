/*
 * Builds the game wrapper activity with a provider name in the intent extra that the activity
 * reads, and reads back what the player logged through Robolectric's log capture. finished keeps
 * only the finished lines logged under the GSGame tag, so counting them tells how many ad requests
 * have ended.
 */
package com.welbelia.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game wrapper with a provider and reads what the player logged.
 */
public class PlayerTestSupport {

	public static ActivityController<GSGameWrapperActivity> wrapper(String provider) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GSGameWrapperActivity.class);
		intent.putExtra("GSFullScreenAdProvider", provider);
		// The activity is only built, not created, so each caller chooses how far through the
		// lifecycle to drive it.
		return Robolectric.buildActivity(GSGameWrapperActivity.class, intent);
	}

	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The game's "ad finished" lines, each with the reward it was told. */
	public static List<String> finished() {
		List<String> finished = new ArrayList<>();
		for (String message : log("GSGame")) {
			if (message.startsWith("Ad finished")) {
				finished.add(message);
			}
		}
		return finished;
	}

	public static void idle() {
		// Runs everything already queued on the main looper, so posted callbacks finish before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
