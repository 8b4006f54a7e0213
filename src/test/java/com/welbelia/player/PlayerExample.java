/*
 * Walks a chosen provider through a short session and prints what happens. Between steps it pumps
 * the main looper for timed stretches so that asynchronous loads and callbacks can happen.
 */
package com.welbelia.player;

import android.app.Dialog;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: starts the player under Robolectric, its host, with the provider that -Dprovider
 * names, plays the game's part (an interstitial, a rewarded video, then backing out) and prints
 * what happens. mvn -q test -Dtest=PlayerExample -Dprovider=admob
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

	@Test
	public void play() throws InterruptedException {
		// Sending Robolectric's captured log to standard output makes the player's own log lines
		// part of the printed session.
		ShadowLog.stream = System.out;
		// The device's id, which the Tapdaq SDK asks for.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
		GSGameWrapperActivity activity = PlayerTestSupport.wrapper(System.getProperty("provider", "admob")).setup().get();
		runFor(3000);

		System.out.println("== The game asks for an interstitial");
		activity.requestAd();
		runFor(1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only providers that opened a dialog get a back press here; the others go straight on to
		// the rewarded request.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== The user backs out of the ad");
			dialog.onBackPressed();
			runFor(500);
		}

		System.out.println("== The game asks for a rewarded video");
		activity.requestRewardAd();
		runFor(1000);

		System.out.println("== The user backs out of the game");
		activity.onBackPressed();
		System.out.println("== Finishing: " + activity.isFinishing());
	}

	private static void runFor(long milliseconds) throws InterruptedException {
		// Idles every 50 ms until the wall-clock stretch ends, so work that finishes in between
		// has its main-thread callbacks run.
		for (long end = System.currentTimeMillis() + milliseconds; System.currentTimeMillis() < end; Thread.sleep(50)) {
			PlayerTestSupport.idle();
		}
	}
}
