// Stand-in for the Google Mobile Ads SDK (the old form that the player calls is not served): hands
// out the one shared rewarded-video instance.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd(context.getApplicationContext());
        }
        return rewardedVideoAd;
    }
}
