/*
 * Turns the raw queue JSON fetched for the configured application into Ad objects, choosing the
 * subclass per advert.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class QueueServiceImpl implements QueueService {
    private final TapdaqQueueIntegrationService integrationService = new TapdaqQueueIntegrationServiceImpl();

    /**
     * Null when the server sent no queue or one that can't be read. An advert with an icon URL
     * becomes a NativeAd.
     */
    @Nullable
    @Override
    public List<Ad> fetchAds(String queueId) {
        // Needs Tapdaq's properties to be set before this runs, since the application id is read
        // from them.
        JSONObject queue = integrationService.fetchAdQueue(Tapdaq.tapdaq().properties().getApplicationId(), queueId);
        if (queue == null) {
            return null;
        }
        List<Ad> ads = new ArrayList<>();
        try {
            JSONArray adverts = queue.getJSONArray("adverts");
            for (int i = 0; i < adverts.length(); i++) {
                JSONObject advert = adverts.getJSONObject(i);
                ads.add(advert.has("iconUrl") ? new NativeAd(advert) : new Ad(advert));
            }
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Failed to read the adverts of queue " + queueId, e);
            // One unreadable advert discards the whole list: with three adverts where the second
            // lacks link, null is returned, not the other two.
            return null;
        }
        return ads;
    }
}
