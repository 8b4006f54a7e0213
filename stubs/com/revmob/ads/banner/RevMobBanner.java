// Stand-in for the RevMob SDK (no jar is served): a banner, a plain blue bar with the word "Ad",
// that loads at once and is displayed once it is in a window.
package com.revmob.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.revmob.RevMobAdsListener;

public class RevMobBanner extends TextView {
    public RevMobBanner(Activity activity, RevMobAdsListener listener) {
        super(activity);
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(21, 101, 192));
        setGravity(Gravity.CENTER);
        setOnClickListener(view -> listener.onRevMobAdClicked());
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRevMobAdReceived();
            if (getParent() != null) {
                listener.onRevMobAdDisplayed();
            }
        });
    }
}
