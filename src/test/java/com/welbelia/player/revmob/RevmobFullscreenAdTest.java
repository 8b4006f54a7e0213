/*
 * Checks RevMob full-screen ads through the game wrapper. A ready interstitial is shown, and each
 * one used up is replaced by a new fetch. A completed rewarded video finishes with one revmob as
 * its reward.
 */
package com.welbelia.player.revmob;

import static com.welbelia.player.PlayerTestSupport.finished;
import static com.welbelia.player.PlayerTestSupport.idle;
import static com.welbelia.player.PlayerTestSupport.log;
import static com.welbelia.player.PlayerTestSupport.wrapper;
import static org.junit.Assert.assertEquals;

import com.welbelia.player.GSGameWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RevmobFullscreenAdTest {

	@Test
	public void readyInterstitialIsShownAndAnUnreadyOneFetched() {
		GSGameWrapperActivity activity = wrapper("revmob").setup().get();
		idle();
		activity.requestAd();
		idle();
		assertEquals(Collections.nCopies(2, "ad shown: revmob"), log("GSMetrics"));
		// The user closed it.
		assertEquals(1, finished().size());

		// The shown ad is used up: another is fetched and the request is over at once.
		activity.requestAd();
		// No ready ad remains, so the request ends before the new fetch completes.
		assertEquals(2, finished().size());
		idle();
		activity.requestAd();
		idle();
		assertEquals(Collections.nCopies(3, "ad shown: revmob"), log("GSMetrics"));
	}

	@Test
	public void completedRewardedVideoGivesOneRevmob() {
		GSGameWrapperActivity activity = wrapper("revmob").setup().get();
		idle();
		activity.requestRewardAd();
		idle();
		assertEquals(Arrays.asList("Ad finished, reward: \"revmob\" 1"), finished());

		activity.requestRewardAd();
		// The first video was used up, so the second rewarded request ends at once without idling.
		assertEquals(2, finished().size());
	}
}
