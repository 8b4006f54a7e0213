/*
 * Writes one info log line per ad event under a fixed tag, as the event text followed by the
 * provider name, and the tests read these lines back in order.
 */
package com.welbelia.player;

import android.util.Log;

/**
 * Records ad events with their provider, one log line each.
 */
public class GSMetrics {

	private static final String TAG = "GSMetrics";

	public static void trackAdShown(String provider) {
		Log.i(TAG, "ad shown: " + provider);
	}

	public static void trackAdClicked(String provider) {
		Log.i(TAG, "ad clicked: " + provider);
	}

	public static void trackAdLoadFailed(String provider) {
		Log.i(TAG, "ad load failed: " + provider);
	}
}
