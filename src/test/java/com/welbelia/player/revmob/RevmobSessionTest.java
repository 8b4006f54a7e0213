/*
 * Checks, under Robolectric with the RevMob stub, that ad fetches made before the session starts
 * are made once it does, that the banner reports shown and clicked metrics, and that a later
 * request is served at once.
 */
package com.welbelia.player.revmob;

import static com.welbelia.player.PlayerTestSupport.idle;
import static com.welbelia.player.PlayerTestSupport.log;
import static com.welbelia.player.PlayerTestSupport.wrapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.revmob.ads.banner.RevMobBanner;
import com.welbelia.player.GSGameWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RevmobSessionTest {

	@Test
	public void fetchesParkedBeforeTheSessionAreMadeOnceItStarts() {
		GSGameWrapperActivity activity = wrapper("revmob").setup().get();
		assertTrue(log("GSAds").contains("RevmobBannerAd.fetchAd: setBannerAd"));
		assertTrue(log("GSAds").contains("RevmobFullscreenAd.fetchAd: setFullscreenAd"));
		// The stub posts its session answer to the main looper, so the session-started log can
		// only appear once the queued tasks run.
		idle();
		assertTrue(log("GSAds").contains("onRevMobSessionIsStarted - _revmobRewardVideoAd=true _revmobFullscreenAd=true _revmobBannerAd=true"));
		assertTrue(log("GSAds").contains("RevmobFullscreenAd.fetchRewardAd: Trying to fetch ad"));

		// The banner is shown at the bottom of the activity, and its clicks are tracked.
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Relies on the banner being the content view's last child.
		View banner = content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner instanceof RevMobBanner);
		banner.performClick();
		assertEquals(Arrays.asList("ad shown: revmob", "ad clicked: revmob"), log("GSMetrics"));

		// A fetch after the session is made at once.
		activity.requestAd();
		idle();
		// Index 2 is the first metric after the banner's shown and clicked entries.
		assertEquals("ad shown: revmob", log("GSMetrics").get(2));
	}
}
