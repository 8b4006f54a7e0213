// Stand-in for the Google Mobile Ads SDK (the old form that the player calls is not served): the
// interstitial listener, with a no-op for each callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
