/*
 * Runs the Chartboost provider through the game wrapper. Interstitials are shown one after another
 * because each dismissal caches the next. A rewarded request with no cached video finishes with
 * the reset reward. In the lifecycle test an open ad takes the back press, and a paused activity
 * makes loads fail.
 */
package com.welbelia.player.chartboost;

import static com.welbelia.player.PlayerTestSupport.finished;
import static com.welbelia.player.PlayerTestSupport.idle;
import static com.welbelia.player.PlayerTestSupport.log;
import static com.welbelia.player.PlayerTestSupport.wrapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbelia.player.GSGameWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChartboostFullscreenAdTest {

	@Test
	public void interstitialIsShownAndItsDismissalCachesTheNext() {
		GSGameWrapperActivity activity = wrapper("chartboost").setup().get();
		activity.requestAd();
		idle();
		assertEquals(Arrays.asList("ad shown: chartboost"), log("GSMetrics"));
		assertEquals(1, finished().size());

		activity.requestAd();
		idle();
		assertEquals(Arrays.asList("ad shown: chartboost", "ad shown: chartboost"), log("GSMetrics"));
		assertEquals(2, finished().size());
	}

	@Test
	public void rewardedVideoResetsTheRewardThenGivesItsOwn() {
		GSGameWrapperActivity activity = wrapper("chartboost").setup().get();
		idle();
		activity.requestRewardAd();
		idle();
		assertEquals(Arrays.asList("Ad finished, reward: \"chartboost\" 10"), finished());

		// That video was used up: a new one is cached and the request is over at once.
		activity.requestRewardAd();
		// The request with nothing cached ends at once with the reset reward and amount 0, so the
		// reward is cleared before each request rather than carried over.
		assertEquals("Ad finished, reward: \"\" 0", finished().get(1));
		idle();
		activity.requestRewardAd();
		idle();
		assertEquals("Ad finished, reward: \"chartboost\" 10", finished().get(2));
	}

	@Test
	public void lifecycleAndBackPressesReachTheSdk() {
		ActivityController<GSGameWrapperActivity> controller = wrapper("chartboost").setup();
		GSGameWrapperActivity activity = controller.get();
		activity.requestAd();
		// The open ad takes the back press, which closes it.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		idle();
		assertEquals(1, finished().size());

		// A paused activity hosts no ad: the load fails and the request is over.
		controller.pause();
		activity.requestAd();
		idle();
		assertEquals(Arrays.asList("Chartboost ad error: no host"), log("GSAds"));
		assertEquals(2, finished().size());

		controller.resume();
		activity.requestAd();
		idle();
		assertEquals(3, finished().size());
		assertEquals(Arrays.asList("ad shown: chartboost", "ad load failed: chartboost", "ad shown: chartboost"), log("GSMetrics"));
		// No ad is open now, so the back press reaches the activity and finishes it.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
