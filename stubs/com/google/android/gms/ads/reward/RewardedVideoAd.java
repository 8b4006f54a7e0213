// Stand-in for the Google Mobile Ads SDK (the old form that the player calls is not served): the
// rewarded video of a network that fills every request. A load fails offline or without an ad
// unit id; a shown video is watched to the end, rewards 10 "coins" and is closed on the next turn
// of the main looper.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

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

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            } else if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show() {
        if (loaded) {
            loaded = false;
            handler.post(() -> {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            });
            handler.post(() -> handler.post(() -> {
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
