/*
 * Contract for loading a queue's adverts; null signals the queue could not be loaded.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;

import java.util.List;

interface QueueService {
    @Nullable
    List<Ad> fetchAds(String queueId);
}
