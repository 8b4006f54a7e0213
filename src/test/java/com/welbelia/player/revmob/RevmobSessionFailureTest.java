/*
 * Starts the RevMob provider with no active network so that its session fails. It checks that the
 * failure is recorded as one load failure and that both kinds of request then end at once.
 */
package com.welbelia.player.revmob;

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

@RunWith(RobolectricTestRunner.class)
public class RevmobSessionFailureTest {

	@Test
	public void sessionThatFailsTracksALoadFailure() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before setup, so the session start itself fails.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		GSGameWrapperActivity activity = wrapper("revmob").setup().get();
		idle();
		assertEquals(Arrays.asList("ad load failed: revmob"), log("GSMetrics"));

		activity.requestAd();
		activity.requestRewardAd();
		// Both requests finish without idling, so no ad is attempted after the failed session.
		assertEquals(2, finished().size());
	}
}
