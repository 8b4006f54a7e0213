// Stand-in for the Google Mobile Ads SDK (the old form that the player calls is not served): an
// interstitial from a network that fills every request. A load fails offline or without an ad unit
// id; a shown ad is closed by the user on the next turn of the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdListener listener = new AdListener() {};
    private String adUnitId = "";
    private boolean loaded;
    private boolean loading;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        // The id can be set again here, while the SDK throws IllegalStateException on a second
        // call.
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        handler.post(() -> {
            loading = false;
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            } else if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    /** Like the real SDK, showing an ad that is not loaded does nothing. */
    public void show() {
        if (loaded) {
            loaded = false;
            handler.post(listener::onAdOpened);
            handler.post(() -> handler.post(listener::onAdClosed));
        }
    }
}
