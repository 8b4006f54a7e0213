/*
 * Keeps one creative type's ads in several pools and moves each ad between them as its images are
 * cached, shown, filtered or lost from the image cache. update() fetches the ad list for queueId,
 * resets the pools and starts a background CacheRunnable. That runnable calls cacheToTheMax, which
 * picks ads through getAdForCaching and caches each one on its own low-priority thread until the
 * fresh pool reaches the configured maximum. fetchAdForDisplay hands out fresh ads first, then
 * already-shown ones, and reattaches their cached bitmaps. adsWithoutCachedImage and cacheCursor
 * are changed only under this queue's lock; the other pools are concurrent queues shared with the
 * caching threads.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class AdQueue {
    final CreativeType creativeType;
    private final TapdaqHelper helper = new TapdaqHelper();
    private final AdFilter adFilter = new AdFilter();
    private final QueueService queueService = new QueueServiceImpl();
    private final CacheIntegrationService cacheIntegrationService = new CacheIntegrationServiceImpl();
    /**
     * Full fetched list, walked in rotation by cacheCursor. Picked ads stay here, so this is the
     * rotation source rather than a to-do list. It is a plain ArrayList, which is why every change
     * to it is made under this object's lock.
     */
    private final List<Ad> adsWithoutCachedImage = new ArrayList<>();
    /**
     * Ads cached but not yet shown: CacheSingleAdRunnable appends to it on success and
     * fetchAdForDisplay takes from it first.
     */
    private final Queue<Ad> adsWithFreshlyCachedImage = new ConcurrentLinkedQueue<>();
    /**
     * Shown ads, re-queued at the tail after each display. For every newly cached ad, its tail
     * entry is dropped and that entry's images are evicted.
     */
    private final Queue<Ad> adsWithAlreadyDisplayedCachedImage = new ConcurrentLinkedQueue<>();
    /**
     * Ads that hit the default frequency preference; they are handed out one at a time only when
     * the main list has nothing else to offer.
     */
    private final Queue<Ad> adsWithoutCachedImageBackup = new ConcurrentLinkedQueue<>();
    /**
     * Moved back to the main list by updateFrequencyCappedAds once the cap no longer applies.
     */
    private final Queue<Ad> frequencyCapBlockedAds = new ConcurrentLinkedQueue<>();
    /**
     * Retried at the start of every cacheToTheMax run.
     */
    private final Queue<Ad> failedToCache = new ConcurrentLinkedQueue<>();
    /**
     * Ads whose bitmaps were gone at display time; getAdForCaching serves these ahead of the
     * cursor ad.
     */
    private final Queue<Ad> cacheWasPurged = new ConcurrentLinkedQueue<>();
    private int cacheCursor;
    /**
     * Number of CacheSingleAdRunnable threads still running; waitUntilCachingIsDone polls it until
     * it reaches zero.
     */
    private final AtomicInteger currentNumberOfCachesOngoing = new AtomicInteger();
    /**
     * Held true while a CacheRunnable is inside cacheToTheMax, so only one run picks ads at a
     * time.
     */
    private final AtomicBoolean cacheIsCurrentlyOngoing = new AtomicBoolean();
    private volatile boolean repeatCache;
    private String queueId;

    AdQueue(CreativeType creativeType) {
        this.creativeType = creativeType;
        this.cacheCursor = 0;
    }

    private void cache(Ad ad) {
        Runnable cacheRunnable = new CacheSingleAdRunnable(ad);
        // Incremented before the thread starts, so waitUntilCachingIsDone cannot observe zero
        // before the worker has even begun.
        currentNumberOfCachesOngoing.incrementAndGet();
        helper.threadStarter(cacheRunnable, Thread.MIN_PRIORITY);
    }

    private void cachePreviouslyFailed() {
        // Empties the failed queue by relaunching each ad. An ad that fails again is re-added by
        // its own runnable.
        for (Iterator<Ad> iterator = failedToCache.iterator(); iterator.hasNext(); ) {
            Ad ad = iterator.next();
            cache(ad);
            iterator.remove();
        }
    }

    /**
     * Tops the fresh pool up to the configured maximum. With a maximum of 5, 2 fresh ads and 0
     * failed, up to 3 ads are picked; a zero or negative count picks none. The pick stops when the
     * cursor comes round to an ad already picked in this run.
     */
    private void cacheToTheMax() {
        if (!failedToCache.isEmpty()) {
            cachePreviouslyFailed();
        }
        int numberToCache = Tapdaq.tapdaq().config().getMaxNumberOfCachedAdverts() - adsWithFreshlyCachedImage.size() - failedToCache.size();
        List<Ad> cachedAds = new ArrayList<>();
        for (int i = 0; i < numberToCache; i++) {
            Ad ad = getAdForCaching();
            if (ad == null || cachedAds.contains(ad)) {
                Log.i("TAPDAQ", "No more valid ads available to cache.");
                break;
            }
            cachedAds.add(ad);
            cache(ad);
        }
        // The wait must finish before the reorder: the picks that are now in the fresh pool are
        // moved to its tail in pick order, not in thread finish order. For example, if A and B are
        // picked and B finishes first, the pool still ends with A and then B.
        waitUntilCachingIsDone();
        cachedAds.retainAll(adsWithFreshlyCachedImage);
        adsWithFreshlyCachedImage.removeAll(cachedAds);
        adsWithFreshlyCachedImage.addAll(cachedAds);
    }

    /**
     * Fires the generic no-ads callback, then exactly one type-specific one: portrait, landscape,
     * or the aspect-ratio-and-size variant.
     */
    private void callCallbackForMissingAds() {
        Tapdaq.tapdaq().callbacks().hasNoAdsAvailable(creativeType);
        if (creativeType == CreativeType.INTERSTITIAL_PORTRAIT) {
            Tapdaq.tapdaq().callbacks().hasNoPortraitInterstitialAvailable();
        } else if (creativeType == CreativeType.INTERSTITIAL_LANDSCAPE) {
            Tapdaq.tapdaq().callbacks().hasNoLandscapeInterstitialAvailable();
        } else {
            Tapdaq.tapdaq().callbacks().hasNoAdsAvailable(creativeType.getAspectRatio(), creativeType.getSize());
        }
    }

    /**
     * Counterpart of callCallbackForMissingAds for the available case. It runs after every
     * successful cache, so it fires once per cached ad.
     */
    private void callCallbackMethodsForFetchedAds() {
        Tapdaq.tapdaq().callbacks().hasAdsAvailable(creativeType);
        if (creativeType == CreativeType.INTERSTITIAL_PORTRAIT) {
            Tapdaq.tapdaq().callbacks().hasPortraitInterstitialAvailable();
        } else if (creativeType == CreativeType.INTERSTITIAL_LANDSCAPE) {
            Tapdaq.tapdaq().callbacks().hasLandscapeInterstitialAvailable();
        } else {
            Tapdaq.tapdaq().callbacks().hasAdsAvailable(creativeType.getAspectRatio(), creativeType.getSize());
        }
    }

    /**
     * Returns false when the creative bitmap, or for a NativeAd the icon bitmap, is no longer in
     * the image cache. Such an ad is inserted back into the main list at the cursor so the next
     * caching pass reaches it. The creative bitmap is set before the icon is checked.
     */
    private synchronized boolean couldAttachImagesFromCache(Ad ad) {
        boolean couldAttach = true;
        Bitmap bitmap = Tapdaq.tapdaq().fetchCachedImage(ad.getCreative().getImageUrl());
        if (bitmap != null) {
            ad.getCreative().setImage(bitmap);
            if (ad instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) ad;
                bitmap = Tapdaq.tapdaq().fetchCachedImage(nativeAd.getIconUrl());
                if (bitmap == null) {
                    Log.w("TAPDAQ", "Android has trashed cached icon image.");
                    adsWithoutCachedImage.add(cacheCursor, ad);
                    couldAttach = false;
                } else {
                    nativeAd.setIconImage(bitmap);
                }
            }
        } else {
            Log.w("TAPDAQ", "Android has trashed cached creative image.");
            adsWithoutCachedImage.add(cacheCursor, ad);
            couldAttach = false;
        }
        return couldAttach;
    }

    private void removeLastFromAlreadyDisplayed() {
        if (adsWithAlreadyDisplayedCachedImage.size() != 0) {
            // ConcurrentLinkedQueue has no removeLast, so the tail is read through an array copy
            // and then removed by equality; its cached images are evicted too.
            Ad ad = (Ad) adsWithAlreadyDisplayedCachedImage.toArray()[adsWithAlreadyDisplayedCachedImage.size() - 1];
            adsWithAlreadyDisplayedCachedImage.remove(ad);
            Tapdaq.tapdaq().removeFromCache(ad);
        }
    }

    /**
     * Runs inside getAdForCaching under the lock. Removing while iterating is allowed because this
     * queue's iterator is weakly consistent. Ads whose cap has lapsed go to the end of the main
     * list.
     */
    private void updateFrequencyCappedAds() {
        for (Ad ad : frequencyCapBlockedAds) {
            if (!adFilter.hasReachedFrequencyCap(ad)) {
                frequencyCapBlockedAds.remove(ad);
                adsWithoutCachedImage.add(ad);
            }
        }
    }

    private void waitForMilliseconds(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Log.e("TAPDAQ", "Timed out while waiting!", e);
        }
    }

    /**
     * Backoff grows by half each round with truncation: the waits are 5, 7, 10, 15, 22, 33 ms and
     * so on, until every cache thread has finished.
     */
    private void waitUntilCachingIsDone() {
        int waitTime = 5;
        while (currentNumberOfCachesOngoing.get() > 0) {
            waitForMilliseconds(waitTime);
            waitTime = (int) (waitTime + waitTime * 0.5);
        }
    }

    /**
     * Takes the head of the fresh pool, otherwise the head of the shown pool. An ad rejected by
     * adFilter.accepts is dropped and the call recurses on the shorter pools. Each call that
     * reaches the cache step starts a CacheRunnable; if a run is already active, that only sets
     * repeatCache. An ad whose images were purged goes to cacheWasPurged and the search repeats.
     * The result is null once both pools are exhausted.
     */
    @Nullable
    Ad fetchAdForDisplay() {
        Ad ad = null;
        if (!adsWithFreshlyCachedImage.isEmpty()) {
            ad = adsWithFreshlyCachedImage.remove();
            if (!adFilter.accepts(ad)) {
                return fetchAdForDisplay();
            }
        } else if (!adsWithAlreadyDisplayedCachedImage.isEmpty()) {
            ad = adsWithAlreadyDisplayedCachedImage.remove();
            if (!adFilter.accepts(ad)) {
                return fetchAdForDisplay();
            }
        }
        Runnable runnable = new CacheRunnable();
        helper.threadStarter(runnable, Thread.MIN_PRIORITY);
        if (ad != null) {
            if (couldAttachImagesFromCache(ad)) {
                // Shown ads rejoin at the tail, so repeated displays cycle through the shown pool
                // in order.
                adsWithAlreadyDisplayedCachedImage.add(ad);
            } else {
                cacheWasPurged.add(ad);
                ad = fetchAdForDisplay();
            }
        }
        return ad;
    }

    /**
     * The returned ad stays in adsWithoutCachedImage. Filtered ads are removed, which shifts later
     * entries down, so the cursor already points at the next one and is not advanced. The list and
     * the cursor are changed only while holding this queue's lock.
     */
    @Nullable
    synchronized Ad getAdForCaching() {
        Ad ad = null;
        updateFrequencyCappedAds();
        while (!adsWithoutCachedImage.isEmpty()) {
            boolean throughForceCache = false;
            // Wraps to the start after the last ad, and also when removals have shrunk the list
            // below the cursor.
            if (cacheCursor >= adsWithoutCachedImage.size()) {
                cacheCursor = 0;
            }
            // A purged ad jumps the queue. If it is back in the main list it is served without
            // moving the cursor; otherwise the cursor ad is used instead.
            if (!cacheWasPurged.isEmpty()) {
                ad = cacheWasPurged.poll();
                if (adsWithoutCachedImage.contains(ad)) {
                    throughForceCache = true;
                } else {
                    ad = adsWithoutCachedImage.get(cacheCursor);
                }
            } else {
                ad = adsWithoutCachedImage.get(cacheCursor);
            }
            // Restricted ads are dropped entirely and go to no other pool.
            if (adFilter.idfaRestricted(ad)) {
                adsWithoutCachedImage.remove(ad);
                continue;
            }
            if (adFilter.hasReachedFrequencyCap(ad)) {
                Log.i("TAPDAQ", "Won't cache, creativeId=" + ad.getCreative().getCreativeId() + " has reached frequency cap.");
                frequencyCapBlockedAds.add(ad);
                adsWithoutCachedImage.remove(ad);
                continue;
            }
            if (adFilter.hasReachedDefaultFrequencyPreference(ad)) {
                adsWithoutCachedImageBackup.add(ad);
                adsWithoutCachedImage.remove(ad);
                continue;
            }
            if (!throughForceCache) {
                cacheCursor += 1;
            }
            return ad;
        }
        // Reached only when every remaining ad was filtered out. One backup ad is moved back into
        // the main list and returned, so the backup pool drains one ad per call.
        if (!adsWithoutCachedImageBackup.isEmpty()) {
            ad = adsWithoutCachedImageBackup.remove();
            adsWithoutCachedImage.add(ad);
        } else {
            ad = null;
        }
        return ad;
    }

    String getQueueId() {
        return queueId;
    }

    void setQueueId(String id) {
        queueId = id;
    }

    @Override
    public String toString() {
        return "AdQueue{" +
                "total number of ads=" + adsWithoutCachedImage.size() +
                ", number of cached ads=" + (adsWithFreshlyCachedImage.size() + adsWithAlreadyDisplayedCachedImage.size()) + "}";
    }

    /**
     * All pools except the frequency-capped and purged ones are cleared even when the fetch
     * returns null or empty; the cursor starts again at the first ad.
     */
    void update() {
        // The fetch runs on the calling thread before anything is cleared. Pools therefore keep
        // their old contents while the request is in flight.
        List<Ad> fetchedAds = queueService.fetchAds(queueId);
        adsWithFreshlyCachedImage.clear();
        adsWithAlreadyDisplayedCachedImage.clear();
        adsWithoutCachedImageBackup.clear();
        failedToCache.clear();
        synchronized (this) {
            adsWithoutCachedImage.clear();
            cacheCursor = 0;
        }
        // An empty or null fetch leaves every pool empty and fires the no-ads callbacks.
        if (fetchedAds == null || fetchedAds.isEmpty()) {
            callCallbackForMissingAds();
        } else {
            synchronized (this) {
                adsWithoutCachedImage.addAll(fetchedAds);
            }
            Runnable runnable = new CacheRunnable();
            helper.threadStarter(runnable, Thread.MIN_PRIORITY);
        }
    }

    /**
     * Caches one ad's images on a worker thread. On success the ad joins the fresh pool, the
     * availability callbacks fire and the shown pool loses its tail entry.
     */
    private class CacheSingleAdRunnable implements Runnable {
        private final Ad adForCaching;

        public CacheSingleAdRunnable(Ad ad) {
            adForCaching = ad;
        }

        @Override
        public void run() {
            boolean cacheSuccessful = cacheIntegrationService.cache(adForCaching);
            if (!cacheSuccessful) {
                failedToCache.add(adForCaching);
            } else {
                adsWithFreshlyCachedImage.add(adForCaching);
                callCallbackMethodsForFetchedAds();
                if (!adsWithAlreadyDisplayedCachedImage.isEmpty()) {
                    removeLastFromAlreadyDisplayed();
                }
            }
            // Decremented last, after the pools are updated, so a finished wait in cacheToTheMax
            // always sees this ad's outcome.
            currentNumberOfCachesOngoing.decrementAndGet();
        }
    }

    /**
     * A request that arrives during a run only sets repeatCache, so the active run does one more
     * pass after the current one; several requests during one pass still give just one extra pass.
     */
    private class CacheRunnable implements Runnable {
        @Override
        public void run() {
            if (!cacheIsCurrentlyOngoing.compareAndSet(false, true)) {
                repeatCache = true;
            } else {
                cacheToTheMax();
                while (repeatCache) {
                    repeatCache = false;
                    cacheToTheMax();
                }
                cacheIsCurrentlyOngoing.set(false);
            }
        }
    }
}
