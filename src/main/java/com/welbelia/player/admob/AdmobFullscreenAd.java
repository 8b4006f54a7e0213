/*
 * Wraps AdMob interstitial and rewarded video ads as one fullscreen ad provider for the game's
 * host activity. The constructor builds both ads from a single ad unit id in resources, installs
 * their listeners and starts the first load of each; any exception leaves the provider disabled.
 * requestAd shows a loaded interstitial, or remembers the request and loads one so that onAdLoaded
 * can serve it. requestRewardAd shows a rewarded ad only if one is already loaded. Each flow ends
 * in finshedRequest, which calls onAdFinished on the host activity.
 */
package com.welbelia.player.admob;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSFullScreenAdProvider;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobFullscreenAd extends GSFullScreenAdProvider {

	private static final String PROVIDER = "admob";
	
	private InterstitialAd mInterstitial;
	private RewardedVideoAd mRewardAd;
	private boolean mEnabled = false;
	/**
	 * Set when requestAd finds no loaded interstitial. onAdLoaded then calls requestAd again, so a
	 * request made during loading, or after a failed load, is served once the load finishes.
	 */
	private boolean mAdRequestPending = false;
	
	public AdmobFullscreenAd() {

		
		try {
			
			// The host comes from the static GSPlayerActivity.Instance; if the cast fails, the
			// ClassCastException reaches the catch below and the provider stays disabled.
			final GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
			
			Resources res = activity.getResources();	
			// The same id serves both ad types: it is set on the interstitial here and passed to
			// every rewarded load.
			final String adUnitId = res.getString(R.string.GSAdMobAdUnit);
		
		
			final AdmobFullscreenAd self = this;
			mInterstitial = new InterstitialAd(activity);
			mInterstitial.setAdUnitId(adUnitId);
			
			mRewardAd = MobileAds.getRewardedVideoAdInstance(activity);
						
			mInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					
					// The next interstitial starts loading before control returns to the game, so
					// a later requestAd can find one already loaded.
					self.createNewAd();
					self.finshedRequest();
				}
	
				@Override
				public void onAdFailedToLoad(int errorCode) {
					
					GSMetrics.trackAdLoadFailed(PROVIDER);					
		            // Passing true clears any pending request and ends it, so the game is not left
		            // waiting on a load that failed.
		            self.onAdFailedToLoad(errorCode, true);         
				}
	
				@Override
				public void onAdLeftApplication() {
					
					GSMetrics.trackAdClicked(PROVIDER);
					self.finshedRequest();
				}
	
				@Override
				public void onAdLoaded() {
	
					// Only a load that follows an unserved requestAd is shown; preloads from the
					// constructor and from onAdClosed just wait for the next request.
					if(mAdRequestPending) {
						
						self.requestAd();
					}

				}
	
				@Override
				public void onAdOpened() {

					GSMetrics.trackAdShown(PROVIDER);
				}
			});
			
			
			
			 mRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
				
				@Override
				public void onRewardedVideoStarted() {
	
				}
				
				@Override
				public void onRewardedVideoAdOpened() {

					GSMetrics.trackAdShown(PROVIDER);
				}
				
				@Override
				public void onRewardedVideoAdLoaded() {
	
				}
				
				@Override
				public void onRewardedVideoAdLeftApplication() {

					GSMetrics.trackAdClicked(PROVIDER);					
					self.finshedRequest();
				}
				
				@Override
				public void onRewardedVideoAdFailedToLoad(int errorCode) {

					GSMetrics.trackAdLoadFailed(PROVIDER);					
		            // Passing false only logs the failure; requestRewardAd checks isLoaded, so it
		            // ends at once until a later load succeeds.
		            self.onAdFailedToLoad(errorCode, false);
				}
				
				@Override
				public void onRewardedVideoAdClosed() {

					// Uses the ad unit id captured by the constructor, because rewarded loads take
					// the id on each call.
					self.createNewRewardAd(adUnitId);
					self.finshedRequest();
				}

				@Override
				public void onRewarded(RewardItem item) {
					
					// The reward type and amount are passed on exactly as AdMob reports them.
					giveVideoAdReward(item.getType(), item.getAmount());
				}
			});
			 
			createNewAd();
			createNewRewardAd(adUnitId);
			// Reached only if every step above finished without an exception.
			mEnabled = true;
		
		} catch (Exception e) {
			mEnabled = false;
			Log.e("GSFSAd", "Error initializing AdMob: " + e);
		}
	}
	
	private void createNewAd() {
		try
		{
			if(mInterstitial != null)
            {
        		AdRequest adRequest = new AdRequest.Builder().build();
        		mInterstitial.loadAd(adRequest);        
            }
		}
		catch (Exception e)
		{
			Log.e("GSFSAd", "Error loading AdMob ad: " + e);
		}
	}
	
	
	private void createNewRewardAd(final String adUnitId) {
		try
		{
			if(mRewardAd != null)
			{
				Bundle bundle = new Bundle();
				// This extra goes to the AdMob adapter for rewarded requests only; interstitial
				// requests are built without extras.
				bundle.putBoolean("_noRefresh", true);
				
				AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build(); 
				mRewardAd.loadAd(adUnitId, adRequest);
            }
		}
		catch (Exception e)
		{
			Log.e("GSFSAd", "Error loading AdMob reward ad: " + e);
		}
	}
	
	private boolean isNetworkAvailable() {
		
		final GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
	    ConnectivityManager connectivityManager =(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Called on close, on leaving the app, on an interstitial load failure and when no rewarded ad
	 * is ready.
	 */
	public void finshedRequest() {
		final GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
		activity.onAdFinished();
	}
	
	@Override
	public boolean isEnabled() {
		
		return mEnabled;
	}

	public void onAdFailedToLoad(int errorCode, boolean isInterstitial) {
		
		String errorString = "unknown error code: " + errorCode;
    	
		// Codes outside these four keep the default text, e.g. errorCode 7 logs "AdMob ad error:
		// unknown error code: 7".
		switch(errorCode){
	    
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
    		errorString = "internal error";
    		break;
    		
    	case AdRequest.ERROR_CODE_INVALID_REQUEST:
    		errorString = "invalid ad id or other invalid request";
    		break;
    		
    	case AdRequest.ERROR_CODE_NETWORK_ERROR:
    		errorString = "no network connection";
    		break;
    		
    	case AdRequest.ERROR_CODE_NO_FILL:
    		errorString = "no ads to serve";
    		break;
		}
		
		Log.w("GSAds", "AdMob ad error: " + errorString);
        
    	// A rewarded failure is only logged. An interstitial failure clears the pending request and
    	// ends it; the next requestAd loads again.
    	if(isInterstitial) {
    		mAdRequestPending = false;    		
            finshedRequest();
    	}
		
	}
	@Override
	public boolean onBackPressed() {
		// Returns false, so the back key is never consumed by this provider.
		return false;
	}

	@Override
	public void onDestroy() {
		
	    // Lifecycle calls go only to the rewarded ad; the interstitial gets none.
	    if (mRewardAd != null) {
	    	mRewardAd.destroy();
	    }
	}

	@Override
	public void onPause() {
		
	    if(mRewardAd != null) {
	    	mRewardAd.pause();
	    }
	}

	@Override
	public void onResume() {
		
	    if (mRewardAd != null) {
	    	mRewardAd.resume();
	    }
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void requestAd() {
		
		if(isEnabled())
        {		
        	// Shows at once when loaded. Otherwise the request is remembered until onAdLoaded, and a
        	// load starts unless one is under way.
        	if(mInterstitial.isLoaded()) {
        		mAdRequestPending = false;
        		
        		mInterstitial.show();
        	
        	} else {        		
        		mAdRequestPending = true;        	
        		if(!mInterstitial.isLoading()) {
        			createNewAd();
        		}
        	}
        }
	}
	
	@Override
	public void requestRewardAd() {

		// Unlike interstitials, rewarded requests are not queued: with nothing loaded, the request
		// ends at once.
		if(this.isEnabled() && mRewardAd != null && mRewardAd.isLoaded()){
			
			mRewardAd.show();
			
        } else {
		
        	finshedRequest();
        }
	}

}
