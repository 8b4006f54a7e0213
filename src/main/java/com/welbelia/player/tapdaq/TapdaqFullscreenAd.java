/*
 * Presents Tapdaq interstitials as a fullscreen ad provider. The constructor reads the app id,
 * client key and debug flag from resources. Only when the id and key are non-empty does it build
 * callbacks that forward each SDK event to the matching public method here, initialize the SDK and
 * enable the provider. Close, display failure, server failure and no-ads events all end the
 * request through finshedRequest, which notifies the wrapper activity. Reward ads are not offered.
 */
package com.welbelia.player.tapdaq;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSFullScreenAdProvider;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.tapdaq.sdk.NativeAspectRatio;
import com.tapdaq.sdk.NativeSize;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqCallbacks;

public class TapdaqFullscreenAd extends GSFullScreenAdProvider {
	private static final String PROVIDER = "tapdaq";
	/**
	 * This is false when the keys are missing or after didFailToReachServer, and requestAd checks
	 * it before calling the SDK.
	 */
	private boolean mEnabled = false;
	private TapdaqCallbacks mCallbacks;

	public TapdaqFullscreenAd() {
		GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;

		String appId = activity.getResources().getString(R.string.GSTapdaqAppId);
		String clientKey = activity.getResources().getString(R.string.GSTapdaqClientKey);
		// Passed to withTestAdvertsEnabled during initialization.
		boolean DEBUG_ADS_ENABLED = activity.getResources().getBoolean(R.bool.GSTapdaqDebug);

  	if (appId != null && !appId.isEmpty() && clientKey != null && !clientKey.isEmpty()) {
  		// Inside the anonymous callbacks, an unqualified call such as didClickInterstitial() would
  		// resolve to the callback's own method and recurse, so the outer instance is captured and
  		// used.
  		final TapdaqFullscreenAd self = this;
			mCallbacks = new TapdaqCallbacks() {
		    public void didClickInterstitial() {
		    	self.didClickInterstitial();
		    }

		    public void didCloseInterstitial() {
		    	self.didCloseInterstitial();
		    }

		    public void didDisplayInterstitial() {
		    	self.didDisplayInterstitial();
		    }

		    public void didFailToDisplayInterstitial() {
		    	self.didFailToDisplayInterstitial();
		    }

		    public void didFailToReachServer() {
		    	self.didFailToReachServer();
		    }

		    public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
		    	self.hasAdsAvailable(aspectRatio, size);
		    }

		    public void hasLandscapeInterstitialAvailable() {
		    	self.hasLandscapeInterstitialAvailable();
		    }

		    public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
		    	self.hasNoAdsAvailable(aspectRatio, size);
		    }

		    public void hasNoLandscapeInterstitialAvailable() {
		    	self.hasNoLandscapeInterstitialAvailable();
		    }

		    public void hasNoPortraitInterstitialAvailable() {
		    	self.hasNoPortraitInterstitialAvailable();
		    }

		    public void hasPortraitInterstitialAvailable() {
		    	self.hasPortraitInterstitialAvailable();
		    }

		    public void willDisplayInterstitial() {
		    	self.willDisplayInterstitial();
		    }
			};

			Tapdaq.tapdaq().initializeWithConfiguration()
	    	.withTestAdvertsEnabled(DEBUG_ADS_ENABLED)
	    	.initialize(appId, clientKey, activity);
		    
	    // The provider is enabled as soon as initialize is called, without waiting for any SDK
	    // callback.
	    mEnabled = true;
  	}
	}

	public void didClickInterstitial() {
		GSMetrics.trackAdClicked(PROVIDER);
	}

  public void didCloseInterstitial() {
  	finshedRequest();
	}

  public void didDisplayInterstitial() {
  	GSMetrics.trackAdShown(PROVIDER);

	}

  public void didFailToDisplayInterstitial() {
  	GSMetrics.trackAdLoadFailed(PROVIDER);
  	finshedRequest();

	}

  public void didFailToReachServer() {
  	// Nothing shown sets this true again, so every later requestAd finishes immediately without
  	// reaching the SDK.
  	mEnabled = false;

  	GSMetrics.trackAdLoadFailed(PROVIDER);
  	finshedRequest();
	}

  /**
   * Every path that ends a request funnels through here to tell the wrapper activity the ad is
   * done.
   */
  public void finshedRequest() {
  	((GSGameWrapperActivity)GSPlayerActivity.Instance).onAdFinished();
  }

  /**
   * The availability callbacks do nothing, because interstitials are shown only when requestAd
   * asks for one.
   */
  public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {

	}

  public void hasLandscapeInterstitialAvailable() {

	}

  /**
   * Each "no ads" callback ends the pending request so the game is not stuck waiting for an ad
   * that will not come.
   */
  public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
  	finshedRequest();
	}

  public void hasNoLandscapeInterstitialAvailable() {
  	finshedRequest();
	}

  public void hasNoPortraitInterstitialAvailable() {
  	finshedRequest();
	}

  public void hasPortraitInterstitialAvailable() {

	}

  public void willDisplayInterstitial() {

	}
	
	//////////////////////////////////////////////////////////////////////
	// Basic Ad Provider Stuff
	//////////////////////////////////////////////////////////////////////

	@Override
	public boolean isEnabled()
	{
		return mEnabled;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onStart() {}
	@Override
	public void onStop() {}
	@Override
	public void onDestroy() {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}

	@Override
	public void requestAd() {
		if (isEnabled()) {
			GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
			// mCallbacks is set in the same constructor branch that enables the provider, so it is
			// non-null here.
			Tapdaq.tapdaq().displayInterstitial(activity, mCallbacks);
		} else {
			finshedRequest();
		}
	}

	@Override
	public void requestRewardAd()  {
		// No rewarded ads exist for this provider, so the request ends at once and no reward is
		// granted.
		finshedRequest();
	}
}
