/*
 * Serves RevMob interstitials and rewarded videos through the common fullscreen provider
 * interface. Each ad kind has its own listener, a fetching flag and a valid flag. The fetch
 * methods start a load only when neither flag is set, and the listeners mark the ad ready or drop
 * it. requestAd and requestRewardAd show a ready ad, or else start a fetch and end the request at
 * once. Fetches made before the session starts register this instance with RevmobAdManager, which
 * repeats them on session start, and onResume preloads both kinds.
 */
package com.welbelia.player.revmob;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSFullScreenAdProvider;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;

import java.util.concurrent.atomic.AtomicBoolean;

public class RevmobFullscreenAd extends GSFullScreenAdProvider {
	private static final String PROVIDER = "revmob";

	private RevMobAdsListener fullscreenListener;
	private RevMobAdsListener rewardListener;
	/**
	 * adValid means fullscreenAd holds a loaded ad and fetchingAd means a load is outstanding; the
	 * reward pair below plays the same role for fullscreenRewardAd.
	 */
	private AtomicBoolean adValid = new AtomicBoolean();
	private AtomicBoolean rewardAdValid = new AtomicBoolean();
	private AtomicBoolean fetchingAd = new AtomicBoolean();
	private AtomicBoolean fetchingRewardAd = new AtomicBoolean();
	
	private boolean showingRewardAd = false;
	private RevMobFullscreen fullscreenAd = null;
	private RevMobFullscreen fullscreenRewardAd = null;

	public RevmobFullscreenAd() {
		adValid.set(false);
		rewardAdValid.set(false);
		fetchingAd.set(false);
		fetchingRewardAd.set(false);
		
		fullscreenListener = new RevMobAdsListener() {
			@Override
			public void onRevMobAdReceived() {
				adValid.set(true);
				fetchingAd.set(false);
			}
			@Override
			public void onRevMobAdNotReceived(String message) {
				// The fetching flag is cleared so a later fetchAd can retry.
				fetchingAd.set(false);
				adValid.set(false);
				fullscreenAd = null;
				GSMetrics.trackAdLoadFailed(PROVIDER);
				// complete the request early so the user isnt stuck
				// on the ad screen forever
				((GSGameWrapperActivity)GSPlayerActivity.Instance).onAdFinished();
			}
			@Override
			public void onRevMobAdDisplayed() {
				GSMetrics.trackAdShown(PROVIDER);
				// A displayed ad is spent, so the flag and the reference are dropped and the next
				// fetchAd (for example from onResume) loads a new one.
				adValid.set(false);
				fullscreenAd = null;
			}
			@Override
			public void onRevMobAdDismissed() {
				((GSGameWrapperActivity)GSPlayerActivity.Instance).onAdFinished();
			}
			@Override
			public void	onRevMobAdClicked() {
				GSMetrics.trackAdClicked(PROVIDER);
			}
		};

		rewardListener = new RevMobAdsListener() {
			@Override
			public void onRevMobAdReceived() {
				// Both this callback and onRevMobRewardedVideoLoaded mark the reward ad ready.
				rewardAdValid.set(true);
				fetchingRewardAd.set(false);
			}
			@Override
			public void onRevMobAdNotReceived(String message) {
				fetchingRewardAd.set(false);
				rewardAdValid.set(false);
				fullscreenRewardAd = null;
				GSMetrics.trackAdLoadFailed(PROVIDER);
				// complete the request early so the user isnt stuck
				// on the ad screen forever
				((GSGameWrapperActivity)GSPlayerActivity.Instance).onAdFinished();
			}
			@Override
			public void onRevMobAdDisplayed() {
				rewardAdValid.set(false);
				fullscreenRewardAd = null;
			}
			@Override
			public void onRevMobAdDismissed() {
				rewardAdValid.set(false);
				fullscreenRewardAd = null;
				((GSGameWrapperActivity)GSPlayerActivity.Instance).onAdFinished();
			}
			@Override
			public void	onRevMobAdClicked() {
				GSMetrics.trackAdClicked(PROVIDER);
			}
			@Override
			public void	onRevMobRewardedVideoLoaded() {
				rewardAdValid.set(true);
				fetchingRewardAd.set(false);
			}
			@Override
			public void	onRevMobRewardedVideoCompleted() {
				// This is the only place a real reward is granted: one unit under "revmob", on
				// full completion.
				giveVideoAdReward("revmob", 1);
			}
			@Override
			public void	onRevMobRewardedVideoNotCompletelyLoaded() {
				rewardAdValid.set(false);
				fullscreenRewardAd = null;
				// The partly loaded video is discarded and a new load is requested, but
				// fetchRewardAd starts one only if fetchingRewardAd is false.
				fetchRewardAd();
			}		
			@Override
			public void	onRevMobRewardedVideoFinished()
			{
				rewardAdValid.set(false);
				fullscreenRewardAd = null;				
			}
		};
		
		// This makes sure a session exists; later constructions reuse it.
		RevmobAdManager.createRevMob();
	}

	public void fetchAd() {
		// Before the session is valid, the fetch is deferred. For example, if onResume runs first,
		// both setters park this instance, and on session start the manager calls fetchRewardAd
		// and then fetchAd.
		if (RevmobAdManager.revMobValid()) {
			Log.w("GSAds", "RevmobFullscreenAd.fetchAd: fetchingAd = " + fetchingAd + ", adValid = " + adValid);
			// Flags false/false start a load; fetchingAd true means one is already pending;
			// adValid true means an ad is already held. In the last two cases nothing happens.
			if (fetchingAd.get() == false && adValid.get() == false) {
				Log.w("GSAds", "RevmobFullscreenAd.fetchAd: Trying to fetch ad");
				adValid.set(false);
				fetchingAd.set(true);
				GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
				fullscreenAd = RevmobAdManager.revmob().createFullscreen(activity, fullscreenListener);
			}
		} else {
			Log.w("GSAds", "RevmobFullscreenAd.fetchAd: setFullscreenAd");
			// The fetch is deferred here; the session-start callback calls fetchAd again.
			RevmobAdManager.setFullscreenAd(this);
		}
	}

	public void fetchRewardAd() {
		if (RevmobAdManager.revMobValid()) {
			Log.w("GSAds", "RevmobFullscreenAd.fetchRewardAd: fetchingRewardAd = " + fetchingRewardAd + ", rewardAdValid = " + rewardAdValid);
			if (fetchingRewardAd.get() == false && rewardAdValid.get() == false) {
				Log.w("GSAds", "RevmobFullscreenAd.fetchRewardAd: Trying to fetch ad");
				rewardAdValid.set(false);
				fetchingRewardAd.set(true);
				GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
				fullscreenRewardAd = RevmobAdManager.revmob().createRewardedVideo(activity, rewardListener);
			}
		} else {
			Log.w("GSAds", "RevmobFullscreenAd.fetchRewardAd: revMobValid is false, doing nothing");
			RevmobAdManager.setRewardVideoAd(this);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Basic Ad Provider stuff
	//////////////////////////////////////////////////////////////////////

	@Override
	public boolean isEnabled() {
		// This reports only whether the session is up, not whether an ad is loaded.
		return RevmobAdManager.revMobValid();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}


	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onResume() {
		Log.w("GSAds", "RevmobFullscreenAd.onResume");
		fetchAd();
		fetchRewardAd();
	}

	//////////////////////////////////////////////////////////////////////
	// Fullscreen Ads
	//////////////////////////////////////////////////////////////////////

	@Override
	public void requestAd() {
		// A show needs both the reference and the flag, since the listeners clear each of them.
		if (fullscreenAd != null && adValid.get()) {
			Log.w("GSAds", "RevmobFullscreenAd.requestAd: ad is ready showing");
			showingRewardAd = false;
			fullscreenAd.show();
		} else {
			Log.w("GSAds", "RevmobFullscreenAd.requestAd: ad is not ready");
			// A load is started for next time, and the request ends immediately so the game is not
			// left waiting.
			fetchAd();
			((GSGameWrapperActivity)GSPlayerActivity.Instance).onAdFinished();
		}
	}


	//////////////////////////////////////////////////////////////////////
	// Reward Ads
	//////////////////////////////////////////////////////////////////////

	@Override
	public void requestRewardAd() {
		// giveVideoAdReward is called with an empty name and zero before every attempt, shown or
		// not; the unit reward comes only from onRevMobRewardedVideoCompleted.
		giveVideoAdReward("", 0);
		if (fullscreenRewardAd != null && rewardAdValid.get()) {
			Log.w("GSAds", "RevmobFullscreenAd.requestRewardAd: ad is ready showing");
			showingRewardAd = true;
			fullscreenRewardAd.showRewardedVideo();
		} else {
			Log.w("GSAds", "RevmobFullscreenAd.requestVideoAd: ad is not ready");
			// As in requestAd, a missing reward ad triggers a load and an immediate finish.
			fetchRewardAd();
			// if we currently wanted a reward ad then complete the request early so the user isnt stuck
			// on the ad screen forever
			((GSGameWrapperActivity)GSPlayerActivity.Instance).onAdFinished();
		}
	}
}
