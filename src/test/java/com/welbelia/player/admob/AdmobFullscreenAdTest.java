package com.welbelia.player.admob;

import static com.welbelia.player.PlayerTestSupport.finished;
import static com.welbelia.player.PlayerTestSupport.idle;
import static com.welbelia.player.PlayerTestSupport.log;
import static com.welbelia.player.PlayerTestSupport.wrapper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.welbelia.player.GSGameWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdmobFullscreenAdTest {

	@Test
	public void interstitialAskedForWhileLoadingIsShownOnceLoaded() {
		GSGameWrapperActivity activity = wrapper("admob").create().get();
		activity.requestAd();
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
		assertEquals(Arrays.asList("Ad finished, reward: \"coins\" 10"), finished());
	}

	@Test
	public void failedLoadLogsItsErrorDisablesTheProviderAndFinishes() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GSGameWrapperActivity activity = wrapper("admob").setup().get();
		idle();
		assertEquals(Arrays.asList("ad load failed: admob", "ad load failed: admob"), log("GSMetrics"));
		assertEquals(Arrays.asList("AdMob ad error: no network connection", "AdMob ad error: no network connection"), log("GSAds"));
		assertEquals(1, finished().size());

		// Neither ad loaded: both requests are over at once.
		activity.requestAd();
		activity.requestRewardAd();
		assertEquals(3, finished().size());
	}
}
