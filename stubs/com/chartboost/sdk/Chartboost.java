// Stand-in for the Chartboost SDK (no jar is served): a network that fills every request. Ads show
// on the host activity while it is started or resumed; a shown ad is closed by the user on the next
// turn of the main looper (a rewarded video after it was watched to the end, for 10), or at once
// by a back press. Every answer reaches the delegate through the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public enum CBFramework { CBFrameworkWelbeLia }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedRewardedVideos = new HashSet<>();
    private static ChartboostDelegate delegate = new ChartboostDelegate() {};
    private static boolean started;
    private static Activity host;
    private static String openLocation;
    private static boolean openIsRewardedVideo;
    private static int shown;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = !appId.isEmpty() && !appSignature.isEmpty();
    }

    /**
     * The framework and version are dropped in this stub; the Chartboost SDK records them and
     * sends them with its requests.
     */
    public static void setFramework(CBFramework framework, String version) {}

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
        host = activity;
    }

    public static void onStart(Activity activity) {
        host = activity;
    }

    public static void onResume(Activity activity) {
        host = activity;
    }

    public static void onPause(Activity activity) {
        host = null;
    }

    public static void onStop(Activity activity) {
        host = null;
    }

    public static void onDestroy(Activity activity) {
        host = null;
    }

    public static boolean onBackPressed() {
        boolean open = openLocation != null;
        close(false);
        return open;
    }

    public static void cacheInterstitial(String location) {
        cache(location, false);
    }

    public static void cacheRewardedVideo(String location) {
        cache(location, true);
    }

    public static boolean hasRewardedVideo(String location) {
        return started && cachedRewardedVideos.contains(location);
    }

    public static void showInterstitial(String location) {
        show(location, false);
    }

    public static void showRewardedVideo(String location) {
        show(location, true);
    }

    private static void cache(String location, boolean rewardedVideo) {
        if (!started) {
            fail(location, rewardedVideo, CBImpressionError.SESSION_NOT_STARTED);
        } else if (rewardedVideo) {
            cachedRewardedVideos.add(location);
            handler.post(() -> delegate.didCacheRewardedVideo(location));
        } else {
            // No callback follows a cached interstitial in this stub, unlike the Chartboost SDK,
            // which calls didCacheInterstitial on its delegate.
            cachedInterstitials.add(location);
        }
    }

    private static void show(String location, boolean rewardedVideo) {
        if (!started) {
            fail(location, rewardedVideo, CBImpressionError.SESSION_NOT_STARTED);
        } else if (host == null) {
            fail(location, rewardedVideo, CBImpressionError.NO_HOST_ACTIVITY);
        } else if (openLocation != null) {
            fail(location, rewardedVideo, CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
        } else if (!(rewardedVideo ? cachedRewardedVideos : cachedInterstitials).remove(location)) {
            fail(location, rewardedVideo, CBImpressionError.NO_AD_FOUND);
        } else {
            openLocation = location;
            openIsRewardedVideo = rewardedVideo;
            int impression = ++shown;
            handler.post(() -> {
                if (rewardedVideo) {
                    delegate.didDisplayRewardedVideo(location);
                } else {
                    delegate.didDisplayInterstitial(location);
                }
            });
            handler.post(() -> handler.post(() -> {
                if (impression == shown) {
                    close(true);
                }
            }));
        }
    }

    private static void close(boolean watched) {
        String location = openLocation;
        boolean rewardedVideo = openIsRewardedVideo;
        if (location != null) {
            openLocation = null;
            handler.post(() -> {
                if (!rewardedVideo) {
                    delegate.didDismissInterstitial(location);
                } else {
                    if (watched) {
                        // The reward is always 10 in this stub, whereas the Chartboost SDK passes
                        // the amount configured for the app's rewarded video.
                        delegate.didCompleteRewardedVideo(location, 10);
                    }
                    delegate.didDismissRewardedVideo(location);
                }
            });
        }
    }

    private static void fail(String location, boolean rewardedVideo, CBImpressionError error) {
        handler.post(() -> {
            if (rewardedVideo) {
                delegate.didFailToLoadRewardedVideo(location, error);
            } else {
                delegate.didFailToLoadInterstitial(location, error);
            }
        });
    }
}
