/*
 * Adds a RevMob banner to the bottom of the game activity once RevmobAdManager reports a valid
 * session. Until then it hands itself to the manager, which fetches it later. The banner's
 * listener reports load failures, displays and clicks to GSMetrics under the provider name revmob.
 */
package com.welbelia.player.revmob;

import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;

/**
 * Shows a RevMob banner at the bottom of the activity once the shared session has started.
 */
public class RevmobBannerAd {
	private static final String PROVIDER = "revmob";

	private RevMobAdsListener bannerListener = new RevMobAdsListener() {
		@Override
		public void onRevMobAdNotReceived(String message) {
			Log.w("GSAds", "RevmobBannerAd.onRevMobAdNotReceived: " + message);
			GSMetrics.trackAdLoadFailed(PROVIDER);
		}
		@Override
		public void onRevMobAdDisplayed() {
			GSMetrics.trackAdShown(PROVIDER);
		}
		@Override
		public void	onRevMobAdClicked() {
			GSMetrics.trackAdClicked(PROVIDER);
		}
	};

	public void fetchAd() {
		if (RevmobAdManager.revMobValid()) {
			Log.w("GSAds", "RevmobBannerAd.fetchAd: showing banner");
			// The cast requires the shared player instance to be a GSGameWrapperActivity; any
			// other activity type throws ClassCastException here.
			GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
			RevMobBanner banner = RevmobAdManager.revmob().createBanner(activity, bannerListener);
			// addContentView lays the banner over the existing content, and the bottom gravity
			// with match-parent width and wrap-content height keeps it as a strip along the bottom
			// edge.
			activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		} else {
			// Session not started yet: park this object so the manager fetches it once the session
			// begins.
			Log.w("GSAds", "RevmobBannerAd.fetchAd: setBannerAd");
			RevmobAdManager.setBannerAd(this);
		}
	}
}
