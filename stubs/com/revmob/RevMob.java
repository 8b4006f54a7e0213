// Stand-in for the RevMob SDK (no jar is served): a network that fills every request. The session
// starts when the device is online; answers come through the main looper.
package com.revmob;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.interstitial.RevMobFullscreen;

public class RevMob {
    private RevMob() {}

    public static RevMob startWithListener(Activity activity, RevMobAdsListener listener) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                listener.onRevMobSessionIsStarted();
            } else {
                listener.onRevMobSessionNotStarted("No network connection");
            }
        });
        return new RevMob();
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
        return new RevMobFullscreen(listener, false);
    }

    public RevMobFullscreen createRewardedVideo(Activity activity, RevMobAdsListener listener) {
        return new RevMobFullscreen(listener, true);
    }

    public RevMobBanner createBanner(Activity activity, RevMobAdsListener listener) {
        return new RevMobBanner(activity, listener);
    }
}
