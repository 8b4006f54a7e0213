/*
 * Defines the hooks every full-screen ad adapter implements, which GSGameWrapperActivity calls.
 * giveVideoAdReward casts GSPlayerActivity.Instance to GSGameWrapperActivity, so it needs that
 * activity to be the one created last.
 */
package com.welbelia.player;

import com.welbelia.common.GSPlayerActivity;

/**
 * Base of the full-screen ad providers. The game wrapper activity passes its lifecycle, back
 * presses and the game's ad requests on to the provider.
 */
public abstract class GSFullScreenAdProvider {

	public abstract boolean isEnabled();

	/**
	 * Returns whether the provider handled the back press itself.
	 */
	public abstract boolean onBackPressed();

	public abstract void onDestroy();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onStart();

	public abstract void onStop();

	/**
	 * Called only when isEnabled is true; requestRewardAd has no such check.
	 */
	public abstract void requestAd();

	public abstract void requestRewardAd();

	/**
	 * Hands the reward to the game; ("", 0) resets it when a reward request begins.
	 */
	public void giveVideoAdReward(String type, int amount) {
		((GSGameWrapperActivity)GSPlayerActivity.Instance).setVideoAdReward(type, amount);
	}
}
