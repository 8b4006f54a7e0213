/*
 * Chooses one adapter at start-up and forwards every lifecycle call to it, skipping all forwarding
 * when none was chosen. Reward values set by the adapter stay in two fields that onAdFinished
 * reports.
 */
package com.welbelia.player;

import android.os.Bundle;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.admob.AdmobFullscreenAd;
import com.welbelia.player.chartboost.ChartboostFullscreenAd;
import com.welbelia.player.revmob.RevmobBannerAd;
import com.welbelia.player.revmob.RevmobFullscreenAd;
import com.welbelia.player.tapdaq.TapdaqFullscreenAd;

/**
 * The player's start. It makes the full-screen ad provider that the GSFullScreenAdProvider
 * resource (or the intent extra of that name) names and passes its lifecycle on to it. The game
 * asks for ads through requestAd and requestRewardAd and hears back through onAdFinished.
 */
public class GSGameWrapperActivity extends GSPlayerActivity {

	private static final String TAG = "GSGame";

	/**
	 * Null when the provider name matched no case; every caller below checks for that.
	 */
	GSFullScreenAdProvider mFullScreenAdProvider;
	/**
	 * Start as an empty type and 0 until an adapter reports a reward.
	 */
	private String mRewardType = "";
	private int mRewardAmount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent extra wins over the resource string, so a launch can override the built-in
		// choice.
		String provider = getIntent().getStringExtra("GSFullScreenAdProvider");
		if (provider == null) {
			provider = getResources().getString(R.string.GSFullScreenAdProvider);
		}
		// Matching is exact and case-sensitive, so a name differing only in case falls through to
		// default and leaves no provider.
		switch (provider) {
		case "admob":
			mFullScreenAdProvider = new AdmobFullscreenAd();
			break;
		case "chartboost":
			mFullScreenAdProvider = new ChartboostFullscreenAd();
			break;
		case "revmob":
			mFullScreenAdProvider = new RevmobFullscreenAd();
			// This case also starts a banner fetch next to the full-screen provider.
			new RevmobBannerAd().fetchAd();
			break;
		case "tapdaq":
			mFullScreenAdProvider = new TapdaqFullscreenAd();
			break;
		default:
			Log.w(TAG, "Unknown full-screen ad provider: " + provider);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mFullScreenAdProvider != null) {
			mFullScreenAdProvider.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mFullScreenAdProvider != null) {
			mFullScreenAdProvider.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mFullScreenAdProvider != null) {
			mFullScreenAdProvider.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mFullScreenAdProvider != null) {
			mFullScreenAdProvider.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		// The provider is torn down before super.onDestroy, while the activity is still whole.
		if (mFullScreenAdProvider != null) {
			mFullScreenAdProvider.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs only when no provider exists or the provider declines it.
		if (mFullScreenAdProvider == null || !mFullScreenAdProvider.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * The game asks for an interstitial; onAdFinished follows once the request is over.
	 */
	public void requestAd() {
		// A disabled provider is treated like a missing one, so the game still gets onAdFinished
		// at once.
		if (mFullScreenAdProvider != null && mFullScreenAdProvider.isEnabled()) {
			mFullScreenAdProvider.requestAd();
		} else {
			onAdFinished();
		}
	}

	/**
	 * The game asks for a rewarded video; onAdFinished follows once the request is over.
	 */
	public void requestRewardAd() {
		// Unlike requestAd, isEnabled is not consulted here.
		if (mFullScreenAdProvider != null) {
			mFullScreenAdProvider.requestRewardAd();
		} else {
			onAdFinished();
		}
	}

	void setVideoAdReward(String type, int amount) {
		mRewardType = type;
		mRewardAmount = amount;
		// Quotes make an empty type visible in the log.
		Log.i(TAG, "Video ad reward: \"" + type + "\" " + amount);
	}

	/**
	 * Tells the game that the ad is over, with the latest reward.
	 */
	public void onAdFinished() {
		Log.i(TAG, "Ad finished, reward: \"" + mRewardType + "\" " + mRewardAmount);
	}
}
