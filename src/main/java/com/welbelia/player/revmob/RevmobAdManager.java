/*
 * Holds one process-wide RevMob session and shares it with the ad providers. createRevMob starts
 * the session once, and its listener turns the valid flag on or off as the session starts or
 * fails. Providers that ask for ads before the session is up park themselves through the setters.
 * When the session starts, each parked provider is asked to fetch and its slot is then cleared.
 * Each ad kind has a single slot, so a later setter call replaces an earlier one.
 */
package com.welbelia.player.revmob;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSMetrics;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

public class RevmobAdManager {
	private static final String PROVIDER = "revmob";

	private static RevMob _revmob;
	private static RevMobAdsListener _startupListener;

	/**
	 * Read by providers through revMobValid before they touch revmob(); it is set true only by the
	 * session-started callback.
	 */
	private static boolean _revmobValid;

	// Provider that registered interest for when revmob initializes
	private static RevmobBannerAd _revmobBannerAd;
	private static RevmobFullscreenAd _revmobFullscreenAd;
	private static RevmobFullscreenAd _revmobRewardVideoAd;
	
	public static void createRevMob() {
		// Every provider constructor calls this, so the null check keeps it to one session start;
		// the listener is built before startWithListener receives it.
		if (_revmob == null) {
			_revmobValid = false;
			_startupListener = new RevMobAdsListener() {
				@Override
				public void onRevMobSessionIsStarted() {
					_revmobValid = true;
					Log.w("GSAds","RevmobAds.onRevMobSessionIsStarted");
					Log.w("GSAds","onRevMobSessionIsStarted - _revmobRewardVideoAd=" + (_revmobRewardVideoAd != null) + " _revmobFullscreenAd=" + (_revmobFullscreenAd != null) + " _revmobBannerAd=" + (_revmobBannerAd != null));
					// The reward slot is fetched first, then fullscreen, then banner. Each slot is
					// cleared after its fetch, so a repeated start callback does not fetch the
					// same provider again.
					if (_revmobRewardVideoAd != null)
					{
						_revmobRewardVideoAd.fetchRewardAd();
						_revmobRewardVideoAd = null;
					}

					if (_revmobFullscreenAd != null) {
						_revmobFullscreenAd.fetchAd();
						_revmobFullscreenAd = null;
					}
					
					if (_revmobBannerAd != null)
					{
						_revmobBannerAd.fetchAd();
						_revmobBannerAd = null;
					}
				}
				@Override
				public void	onRevMobSessionNotStarted(String message) {
					_revmobValid = false;
					Log.w("GSAds","RevmobAds.onRevMobSessionNotStarted: " + message);
					// A failed start is recorded as an ad load failure, and the parked providers
					// stay parked.
					GSMetrics.trackAdLoadFailed(PROVIDER);
				}
			}; _revmob = RevMob.startWithListener(GSPlayerActivity.Instance, _startupListener);
		}
	}

	public static boolean revMobValid() {
		return _revmobValid;
	}

	public static RevMob revmob() {
		return _revmob;
	}

	public static void setBannerAd(RevmobBannerAd bannerAd) {
		_revmobBannerAd = bannerAd;
	}

	public static void setFullscreenAd(RevmobFullscreenAd fullscreenAd) {
		_revmobFullscreenAd = fullscreenAd;
	}

	/**
	 * This slot takes the fullscreen provider type, so the same instance can sit in both this slot
	 * and the fullscreen slot.
	 */
	public static void setRewardVideoAd(RevmobFullscreenAd rewardVideoAd) {
		_revmobRewardVideoAd = rewardVideoAd;
	}
}
