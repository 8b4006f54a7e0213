/*
 * Connects Chartboost interstitials and rewarded videos to the game as a fullscreen ad provider.
 * Only when both the app id and the signature from resources are non-empty does the constructor
 * start the SDK, install a delegate, cache both ad types at the "Default" location and enable the
 * provider. The delegate passes each Chartboost callback to the private method of the same name,
 * and these methods record metrics, grant rewards and call finshedRequest so that the host
 * activity's onAdFinished runs. Requests always use the "Default" location. Lifecycle and back-key
 * calls go to Chartboost whether or not the provider is enabled.
 */
package com.welbelia.player.chartboost;

import android.content.res.Resources;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSFullScreenAdProvider;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;

public class ChartboostFullscreenAd extends GSFullScreenAdProvider {

	private static final String PROVIDER = "chartboost";
	
	private boolean mEnabled = false;
		
	public ChartboostFullscreenAd() {
		
		final GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
		Resources res = activity.getResources();
		final String appId = res.getString(R.string.GSChartboostAppId);
		final String appSig = res.getString(R.string.GSChartboostAppSig);		
		
		// If either value is empty, nothing is set up and mEnabled stays false, so requestAd does
		// nothing and requestRewardAd only ends the request.
		if(appId != null && !appId.isEmpty() && appSig != null && !appSig.isEmpty()) {
			
			Chartboost.startWithAppId(activity, appId, appSig);
            // The framework is reported together with the creatorVersion string from resources.
            Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkWelbeLia, GSPlayerActivity.Instance.getResources().getString(R.string.creatorVersion));
            	
            final ChartboostFullscreenAd self = this;
            // Each override below forwards to the private method of the same name, which keeps the
            // handling code in the outer class.
            Chartboost.setDelegate(new ChartboostDelegate() {
            	@Override
            	public void didCacheRewardedVideo(String location) {
            		
            		self.didCacheRewardedVideo(location);
            	}

            	@Override
            	public void didClickInterstitial(String location) {

            		self.didClickInterstitial(location);
            	}
            	
            	@Override
            	public void didClickRewardedVideo(String location) {
            		
            		self.didClickRewardedVideo(location);
            	}
            	
            	@Override
            	public void didCloseRewardedVideo(String location) {
            		
            		self.didCloseRewardedVideo(location);
            	}
            	
            	@Override
            	public void didCompleteRewardedVideo(String location, int reward) {                		
            		
            		self.didCompleteRewardedVideo(location, reward);
            	}
            	
            	@Override
            	public void didDismissInterstitial(String location) {

            		self.didDismissInterstitial(location);
            	}
            	
            	@Override
            	public void didDismissRewardedVideo(String location) {
            		
            		self.didDismissRewardedVideo(location);
            	}

            	@Override
            	public void didDisplayInterstitial(String location) {

            		self.didDisplayInterstitial(location);
            	}
            	
            	@Override
            	public void didDisplayRewardedVideo(String location) {
            		
            		self.didDisplayRewardedVideo(location);
            	}
            	
            	@Override
            	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {

            		self.didFailToLoadInterstitial(location, error);
            	}
            	
            	@Override
            	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            		
            		self.didFailToLoadRewardedVideo(location, error);
            	}
            });
            // The delegate is set before the first cache calls so that their load results reach
            // the handlers below.
            Chartboost.onCreate(activity);
            // Both ad types are cached at "Default", the only location that requestAd and
            // requestRewardAd use.
            Chartboost.cacheInterstitial("Default");
            Chartboost.cacheRewardedVideo("Default");
            mEnabled = true;
		}
		
	}
	
	// ChartboostDelegate callbacks
	
	@SuppressWarnings("unused")
	private void didCacheRewardedVideo(String location) {
		
		// Nothing to do here
	}

	@SuppressWarnings("unused")
	private void didClickInterstitial(String location) {
		
		// A click is only tracked here; for an interstitial, the request ends when the ad is
		// dismissed.
		GSMetrics.trackAdClicked(PROVIDER);
	}
	
	@SuppressWarnings("unused")
	private void didClickRewardedVideo(String location) {
		
		// A click, a close and a dismiss of a rewarded video each call finshedRequest.
		finshedRequest();
	}
	
	@SuppressWarnings("unused")
	private void didCloseRewardedVideo(String location) {
		
		finshedRequest();
	}
	
	@SuppressWarnings("unused")
	private void didCompleteRewardedVideo(String location, int reward) {
		
		// The reward type is always the provider name, and the amount is the integer Chartboost
		// reports.
		giveVideoAdReward(PROVIDER, reward);
	}
	
	@SuppressWarnings("unused")
	private void didDismissInterstitial(String location) {
		
		// The host is told the ad ended before the next interstitial is cached at the same
		// location.
		finshedRequest();

		// Prepare the next interstitial to be shown
        Chartboost.cacheInterstitial(location);
	}
	
	@SuppressWarnings("unused")
	private void didDismissRewardedVideo(String location) {
		
		finshedRequest();	
	}

	@SuppressWarnings("unused")
	private void didDisplayInterstitial(String location) {

		// Only interstitial displays are tracked as shown; rewarded displays do nothing.
		GSMetrics.trackAdShown(PROVIDER);
	}
	
	@SuppressWarnings("unused")
	private void didDisplayRewardedVideo(String location) {
		
		// Nothing to do here	
	}
	
	private void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {

		GSMetrics.trackAdLoadFailed(PROVIDER);
				
		String errorString = "unknow error code:" + error;
    	// Values not listed keep the default text, which is "unknow error code:" followed by the
    	// enum value.
    	switch(error) {
        
        case INTERNAL:
        	errorString = "internal error";
        	break;
        	
        case INTERNET_UNAVAILABLE:
        	errorString = "internet unavailable";
        	break;
        	
        case TOO_MANY_CONNECTIONS:
        	errorString = "too many connections";
        	break;
        	
        case WRONG_ORIENTATION:
        	errorString = "bad orientation";
        	break;
        	
        case FIRST_SESSION_INTERSTITIALS_DISABLED:
        	errorString = "no ads on 1st session";
        	break;
        	
        case NETWORK_FAILURE:
        	errorString = "network failure";
        	break;
        	
        case NO_AD_FOUND:
        	errorString = "no ad found";
        	break;
        	
        case SESSION_NOT_STARTED:
        	errorString = "session not started";
        	break;
        	
        case IMPRESSION_ALREADY_VISIBLE:
        	errorString = "ad already showing";
        	break;
        	
        case NO_HOST_ACTIVITY:
        	errorString = "no host";
        	break;
    
    	}
    	Log.w("GSAds", "Chartboost ad error: " + errorString);
    	
    	// Every load failure ends the request, so the game does not wait for an ad that will not
    	// appear.
    	finshedRequest();
	}
	
	private void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {

		// Rewarded failures take the interstitial path: they are tracked, logged with the same
		// messages and ended.
		didFailToLoadInterstitial(location, error);
	}

	public void finshedRequest() {
		final GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
		activity.onAdFinished();
	}
	
	@Override
	public boolean isEnabled() {
		
		return mEnabled;
	}

	@Override
	public boolean onBackPressed() {
		
		// The result of Chartboost.onBackPressed decides whether the back key is consumed.
		return Chartboost.onBackPressed();
	}

	@Override
	public void onDestroy() {
		
		// Forwarded even when the provider is disabled.
		Chartboost.onDestroy(GSPlayerActivity.Instance);
	}

	@Override
	public void onPause() {
		
		Chartboost.onPause(GSPlayerActivity.Instance);
	}

	@Override
	public void onResume() {
		
		Chartboost.onResume(GSPlayerActivity.Instance);
	}

	@Override
	public void onStart() {

		Chartboost.onStart(GSPlayerActivity.Instance);
	}

	@Override
	public void onStop() {
		
		Chartboost.onStop(GSPlayerActivity.Instance);
	}

	@Override
	public void requestAd() {
		
		if(isEnabled()) {
			
            // No cache check is made here; Chartboost is asked to show at "Default" directly.
            Chartboost.showInterstitial("Default"); 
		}
	}
	
	@Override
	public void requestRewardAd() {
		
		giveVideoAdReward("", 0);
		
		// A video is shown only if one is cached. Otherwise, when enabled, caching starts for a
		// later call, and the request ends at once so the game continues.
		if(isEnabled() && Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default"); 
        } else {
        	
        	if(isEnabled()) {
        		Chartboost.cacheRewardedVideo("Default");
        	}
        	finshedRequest();
        }
	}

}
