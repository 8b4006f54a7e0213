// Stand-in for the RevMob SDK (no jar is served): a full-screen ad that loads at once; once shown,
// the user closes it on the next turn of the main looper, after watching a video to the end.
package com.revmob.ads.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.revmob.RevMobAdsListener;

public class RevMobFullscreen {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RevMobAdsListener listener;
    private boolean loaded;

    public RevMobFullscreen(RevMobAdsListener listener, boolean rewardedVideo) {
        this.listener = listener;
        handler.post(() -> {
            loaded = true;
            if (rewardedVideo) {
                listener.onRevMobRewardedVideoLoaded();
            } else {
                listener.onRevMobAdReceived();
            }
        });
    }

    public void show() {
        if (open()) {
            handler.post(() -> handler.post(listener::onRevMobAdDismissed));
        }
    }

    public void showRewardedVideo() {
        if (open()) {
            handler.post(() -> handler.post(() -> {
                listener.onRevMobRewardedVideoCompleted();
                listener.onRevMobRewardedVideoFinished();
                listener.onRevMobAdDismissed();
            }));
        }
    }

    private boolean open() {
        if (!loaded) {
            handler.post(() -> listener.onRevMobAdNotReceived("No ad loaded"));
            return false;
        }
        loaded = false;
        handler.post(listener::onRevMobAdDisplayed);
        return true;
    }
}
