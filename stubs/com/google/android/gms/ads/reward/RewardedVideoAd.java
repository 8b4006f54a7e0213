// Stand-in for the Google Mobile Ads SDK (the old form that the player calls is not served): the
// rewarded video of a network that fills every request. A shown video is watched to the end,
// rewards 10 "coins" and is closed on the next turn of the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads as an interstitial does, with the same failures. */
    public void loadAd(String adUnitId, AdRequest request) {
        InterstitialAd video = new InterstitialAd(context);
        video.setAdUnitId(adUnitId);
        video.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
        video.loadAd(request);
    }

    public void show() {
        if (loaded) {
            loaded = false;
            handler.post(() -> {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            });
            handler.post(() -> handler.post(() -> {
                // The reward is always 10 "coins" in this stub; the SDK reports the type and
                // amount set for the ad unit.
                listener.onRewarded(new RewardItem() {
                    public String getType() {
                        return "coins";
                    }

                    public int getAmount() {
                        return 10;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }));
        }
    }

    /** Nothing plays between calls, so there is nothing to pause or resume. */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        loaded = false;
    }
}
