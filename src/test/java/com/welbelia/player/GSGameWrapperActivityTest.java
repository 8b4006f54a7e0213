/*
 * Checks how the game wrapper activity picks its full-screen ad provider from the provider name in
 * the intent, using AdMob when no name is given. It also checks how the activity forwards
 * lifecycle events, back presses and ad requests to that provider. The second test puts in a
 * recording provider after create and compares the order of calls it saw.
 */
package com.welbelia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbelia.player.admob.AdmobFullscreenAd;
import com.welbelia.player.chartboost.ChartboostFullscreenAd;
import com.welbelia.player.revmob.RevmobFullscreenAd;
import com.welbelia.player.tapdaq.TapdaqFullscreenAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GSGameWrapperActivityTest {

	@Test
	public void eachProviderNameMakesItsProvider() {
		assertTrue(Robolectric.setupActivity(GSGameWrapperActivity.class).mFullScreenAdProvider instanceof AdmobFullscreenAd);
		assertTrue(PlayerTestSupport.wrapper("chartboost").setup().get().mFullScreenAdProvider instanceof ChartboostFullscreenAd);
		assertTrue(PlayerTestSupport.wrapper("revmob").setup().get().mFullScreenAdProvider instanceof RevmobFullscreenAd);
		assertTrue(PlayerTestSupport.wrapper("tapdaq").setup().get().mFullScreenAdProvider instanceof TapdaqFullscreenAd);
	}

	@Test
	public void lifecycleBackPressesAndRequestsReachTheProvider() {
		ActivityController<GSGameWrapperActivity> controller = PlayerTestSupport.wrapper("none").create();
		final List<String> calls = new ArrayList<>();
		final boolean[] handlesBack = {true};
		GSGameWrapperActivity activity = controller.get();
		// The provider is replaced after create but before start, so every later lifecycle call
		// reaches the recorder.
		activity.mFullScreenAdProvider = new GSFullScreenAdProvider() {
			// The provider stays enabled until onStop is recorded, which sends the request made
			// after stop down the disabled path.
			public boolean isEnabled() { return !calls.contains("onStop"); }
			public boolean onBackPressed() { calls.add("onBackPressed"); return handlesBack[0]; }
			public void onDestroy() { calls.add("onDestroy"); }
			public void onPause() { calls.add("onPause"); }
			public void onResume() { calls.add("onResume"); }
			public void onStart() { calls.add("onStart"); }
			public void onStop() { calls.add("onStop"); }
			public void requestAd() { calls.add("requestAd"); }
			public void requestRewardAd() { calls.add("requestRewardAd"); }
		};

		controller.start().resume();
		activity.requestAd();
		activity.requestRewardAd();
		controller.pause().stop();
		// A disabled provider is not asked; the request is over at once.
		activity.requestAd();
		assertEquals(1, PlayerTestSupport.finished().size());

		activity.onBackPressed();
		// The provider handled the back press and returned true, so the activity stays open; once
		// it returns false the activity finishes.
		assertFalse(activity.isFinishing());
		handlesBack[0] = false;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.destroy();
		// Only two request calls appear because the third request, made while disabled, never
		// reached the provider.
		assertEquals(Arrays.asList("onStart", "onResume", "requestAd", "requestRewardAd", "onPause", "onStop",
				"onBackPressed", "onBackPressed", "onDestroy"), calls);
	}
}
