/*
 * Drives the AdMob provider through the game wrapper and checks its metrics and finished lines. An
 * interstitial requested while still loading is shown once the load completes, and a completed
 * rewarded video reports its reward before the request ends. A failed load is logged and ends the
 * request, and the next request starts a new load.
 */
package com.welbelia.player.admob;

import static com.welbelia.player.PlayerTestSupport.finished;
import static com.welbelia.player.PlayerTestSupport.idle;
import static com.welbelia.player.PlayerTestSupport.log;
import static com.welbelia.player.PlayerTestSupport.wrapper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welbelia.player.GSGameWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdmobFullscreenAdTest {

	@Test
	public void interstitialAskedForWhileLoadingIsShownOnceLoaded() {
		// The activity is only created, not started, so the first request arrives while the
		// interstitial is still loading.
		GSGameWrapperActivity activity = wrapper("admob").create().get();
		activity.requestAd();
		// Nothing is shown until the looper runs the load callback.
		assertEquals(Collections.emptyList(), log("GSMetrics"));
		idle();
		assertEquals(Arrays.asList("ad shown: admob"), log("GSMetrics"));
		assertEquals(1, finished().size());

		// Closing the first loaded the next, which shows at once.
		activity.requestAd();
		idle();
		assertEquals(Arrays.asList("ad shown: admob", "ad shown: admob"), log("GSMetrics"));
		assertEquals(2, finished().size());
	}

	@Test
	public void rewardReachesTheGameBeforeTheRequestFinishes() {
		GSGameWrapperActivity activity = wrapper("admob").setup().get();
		idle();
		activity.requestRewardAd();
		idle();
		// The reward's name and amount appear in the single finished line.
		assertEquals(Arrays.asList("Ad finished, reward: \"coins\" 10"), finished());
	}

	@Test
	public void failedLoadLogsItsErrorFinishesAndTheNextRequestLoadsAgain() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		GSGameWrapperActivity activity = wrapper("admob").setup().get();
		idle();
		// Offline, the interstitial that closing the shown one loads fails.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.requestAd();
		idle();
		assertEquals(Arrays.asList("ad shown: admob", "ad load failed: admob"), log("GSMetrics"));
		assertEquals(Arrays.asList("AdMob ad error: no network connection"), log("GSAds"));
		assertEquals(2, finished().size());

		// The rewarded video loaded before is still shown.
		activity.requestRewardAd();
		idle();
		assertEquals("Ad finished, reward: \"coins\" 10", finished().get(2));

		// Neither ad is loaded now: the rewarded request is over at once, the interstitial one when
		// its new load fails. Back online, the next one is loaded and shown.
		activity.requestRewardAd();
		activity.requestAd();
		// There are four lines before idling, since the rewarded request ends at once with nothing
		// loaded; the fifth appears only after the interstitial's new load fails.
		assertEquals(4, finished().size());
		idle();
		assertEquals(5, finished().size());
		// Restoring the saved network info puts the device back online for the next load.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		activity.requestAd();
		idle();
		List<String> metrics = log("GSMetrics");
		assertEquals("ad shown: admob", metrics.get(metrics.size() - 1));
		assertEquals(6, finished().size());
	}
}
