// Stand-in for the Google Mobile Ads SDK (the old form that the player calls is not served): the
// reward of a watched video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
