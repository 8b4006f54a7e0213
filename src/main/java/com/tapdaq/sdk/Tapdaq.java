/*
 * Keeps one shared instance whose state other classes in the package read through tapdaq().
 * initialize stores the config and application context and starts the initializer on its own
 * thread; initiateQueues loads the blocked targeting ids and an AdQueue for each interstitial type
 * the server gives an id. displayInterstitial picks the queue for the screen orientation, shows
 * its ad in a full-screen dialog, counts the display through AdFilter and posts analytics on
 * worker threads. Images are cached as files named from their URL's hash.
 */
package com.tapdaq.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's entry: initialization, the ad queues of the interstitial creative types, the image
 * cache and the display of interstitials.
 */
public class Tapdaq {
    private static Tapdaq tapdaq;

    private final TapdaqHelper helper = new TapdaqHelper();
    private final AdFilter adFilter = new AdFilter();
    private final TapdaqAnalyticsService analyticsService = new TapdaqAnalyticsServiceImpl();
    private final TapdaqQueueIntegrationService queueIntegrationService = new TapdaqQueueIntegrationServiceImpl();
    /**
     * Concurrent so that entries put by initiateQueues are visible to readers on other threads,
     * such as the UI thread in displayInterstitial.
     */
    final Map<CreativeType, AdQueue> queues = new ConcurrentHashMap<>();
    /**
     * Starts empty, so until initiateQueues runs no targeting id is blocked.
     */
    volatile Set<String> blockedTargetingIds = new HashSet<>();
    /**
     * The application context, set in initialize, so this singleton keeps no activity alive.
     */
    Context context;
    private TapdaqConfig config = new TapdaqConfig();
    private TapdaqProperties properties;
    private TapdaqCallbacks callbacks = new TapdaqCallbacks();
    /**
     * Guarded by the synchronized methods below; together they make a second initialize call a
     * no-op until stopOngoingInitialization clears the first flag.
     */
    private boolean initializationOngoing;
    private boolean hasBeenInitialized;

    public static synchronized Tapdaq tapdaq() {
        if (tapdaq == null) {
            tapdaq = new Tapdaq();
        }
        return tapdaq;
    }

    public TapdaqConfig initializeWithConfiguration() {
        return new TapdaqConfig();
    }

    /**
     * Keeps the config and starts the initializer on its own thread, unless an initialization is
     * under way or done.
     */
    synchronized void initialize(TapdaqConfig config, String applicationId, String clientKey, Activity activity) {
        if (initializationOngoing || hasBeenInitialized) {
            Log.w("TAPDAQ", "Tapdaq is already initializing or initialized.");
            return;
        }
        initializationOngoing = true;
        this.config = config;
        context = activity.getApplicationContext();
        // The initializer runs on a new thread of normal priority, so this returns at once while
        // the work goes on.
        helper.threadStarter(new TapdaqInitializerRunnable(applicationId, clientKey, context), Thread.NORM_PRIORITY);
    }

    synchronized void stopOngoingInitialization() {
        initializationOngoing = false;
    }

    synchronized void setHasBeenInitialized() {
        hasBeenInitialized = true;
    }

    TapdaqConfig config() {
        return config;
    }

    TapdaqProperties properties() {
        return properties;
    }

    void updateProperties(TapdaqProperties properties) {
        this.properties = properties;
    }

    TapdaqCallbacks callbacks() {
        return callbacks;
    }

    /**
     * Writes every property in one commit; writing APPLICATION_ID here is what makes
     * TapdaqHelper.getIsFirstBootup report false on later starts. Needs properties and context
     * set.
     */
    void writePropertiesToSharedPreferences() {
        TapdaqHelper.getPreferences(context).edit()
                .putString(TapdaqHelper.APPLICATION_ID, properties.applicationId)
                .putString("clientKey", properties.clientKey)
                .putString("idfa", properties.idfa)
                .putString("resolution", properties.resolution)
                .putString("country", properties.country)
                .putString("locale", properties.locale)
                .putString("androidVersion", properties.androidVersion)
                .putLong("propertiesFrequencyExpiration", properties.frequencyExpiration)
                .putInt("aspectRatioHeight", properties.aspectRatioHeight)
                .putInt("aspectRatioWidth", properties.aspectRatioWidth)
                .putBoolean("isFirstBootup", properties.isFirstBootup)
                .putBoolean("isSlim", properties.isSlim)
                .commit();
    }

    void writeConfigToSharedPreferences() {
        TapdaqHelper.getPreferences(context).edit()
                .putBoolean("testAdvertsEnabled", config.testAdvertsEnabled())
                .putInt("maxNumberOfCachedAdverts", config.getMaxNumberOfCachedAdverts())
                .commit();
    }

    /**
     * Fetches the blocked targeting ids and the queue ids of the interstitial creative types, then
     * fills a queue for each type that the server gave an id.
     */
    void initiateQueues(Context context) {
        JSONArray blocked = queueIntegrationService.fetchBlockedTargetingIds(properties.getApplicationId(), properties.getIdfa());
        Set<String> blockedIds = new HashSet<>();
        // The null check sits in the loop condition, so a failed fetch leaves an empty set rather
        // than throwing; optString turns each entry into text.
        for (int i = 0; blocked != null && i < blocked.length(); i++) {
            blockedIds.add(blocked.optString(i));
        }
        // The finished set is swapped in with a single volatile write, so readers never see it
        // half filled.
        blockedTargetingIds = blockedIds;

        List<CreativeType> creativeTypes = Arrays.asList(CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.INTERSTITIAL_LANDSCAPE);
        JSONObject queueIds = queueIntegrationService.fetchQueueIds(properties.getApplicationId(), creativeTypes,
                properties.resolution(), properties.country(), properties.androidVersion());
        for (CreativeType creativeType : creativeTypes) {
            // A type missing from the answer, or a null answer, gets no queue, and
            // displayInterstitial then fails for that orientation.
            if (queueIds != null && queueIds.has(creativeType.toStringForJSON())) {
                AdQueue queue = new AdQueue(creativeType);
                queue.setQueueId(queueIds.optString(creativeType.toStringForJSON()));
                queues.put(creativeType, queue);
                queue.update();
            }
        }
    }

    /**
     * Files in the app's cache directory, which Android may purge.
     */
    File getCacheFile(String url) {
        // Names the file by the hex of the URL's hashCode, e.g. a hash of -1 gives
        // tapdaq_ffffffff, so the same URL maps to the same file across calls and restarts.
        return new File(context.getCacheDir(), "tapdaq_" + Integer.toHexString(url.hashCode()));
    }

    Bitmap fetchCachedImage(String url) {
        File file = getCacheFile(url);
        // Null when the file is missing, and BitmapFactory also returns null when the file can't
        // be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    void removeFromCache(Ad ad) {
        getCacheFile(ad.getCreative().getImageUrl()).delete();
        if (ad instanceof NativeAd) {
            getCacheFile(((NativeAd) ad).getIconUrl()).delete();
        }
    }

    /**
     * Shows an interstitial of the activity's orientation full screen, with a close button. A tap
     * on the image opens the advert's link. Analytics are posted off the main thread.
     */
    public void displayInterstitial(final Activity activity, final TapdaqCallbacks callbacks) {
        // The given callbacks replace the stored ones, so callbacks() returns them afterwards; the
        // listeners below use the parameter itself.
        this.callbacks = callbacks;
        // Any orientation other than landscape, including undefined, uses the portrait queue.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        AdQueue queue = queues.get(landscape ? CreativeType.INTERSTITIAL_LANDSCAPE : CreativeType.INTERSTITIAL_PORTRAIT);
        // Before initialization, with no queue for the orientation, or when the queue yields
        // nothing, the app only gets didFailToDisplayInterstitial.
        final Ad ad = hasBeenInitialized && queue != null ? queue.fetchAdForDisplay() : null;
        if (ad == null) {
            callbacks.didFailToDisplayInterstitial();
            return;
        }
        callbacks.willDisplayInterstitial();

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout layout = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(ad.getCreative().getImage());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds its own ClickData, so a new click id, and sends it on a
                // low-priority thread to keep the UI thread free.
                helper.threadStarter(new Runnable() {
                    @Override
                    public void run() {
                        analyticsService.click(new ClickData(ad));
                    }
                }, Thread.MIN_PRIORITY);
                // Tapping the image leaves the dialog open; only a dismiss, such as the close
                // button, fires didCloseInterstitial.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
                callbacks.didClickInterstitial();
            }
        });
        layout.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(layout);
        // Any dismissal, from the button or the back key, reaches the app as didCloseInterstitial.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                callbacks.didCloseInterstitial();
            }
        });
        dialog.show();
        callbacks.didDisplayInterstitial();

        // Counted as soon as the dialog is shown, on this thread, so the frequency cap sees the
        // display even if the user closes at once.
        adFilter.countDisplay(ad);
        helper.threadStarter(new Runnable() {
            @Override
            public void run() {
                analyticsService.sendImpression(new ImpressionData(ad));
            }
        }, Thread.MIN_PRIORITY);
    }
}
