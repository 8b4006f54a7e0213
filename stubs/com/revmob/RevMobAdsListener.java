// Stand-in for the RevMob SDK (no jar is served): its listener, with a no-op for each callback.
package com.revmob;

public abstract class RevMobAdsListener {
    public void onRevMobSessionIsStarted() {}
    public void onRevMobSessionNotStarted(String message) {}
    public void onRevMobAdReceived() {}
    public void onRevMobAdNotReceived(String message) {}
    public void onRevMobAdDisplayed() {}
    public void onRevMobAdDismissed() {}
    public void onRevMobAdClicked() {}
    public void onRevMobRewardedVideoLoaded() {}
    public void onRevMobRewardedVideoCompleted() {}
    public void onRevMobRewardedVideoNotCompletelyLoaded() {}
    public void onRevMobRewardedVideoFinished() {}
}
