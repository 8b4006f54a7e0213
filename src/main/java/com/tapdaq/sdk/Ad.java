/*
 * Parses one advert object of a queue response into immutable fields; QueueServiceImpl builds one
 * per entry, and the filter, cache, display and analytics code read it through the getters.
 */
package com.tapdaq.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An advert of a queue, as the server describes it. subscriptionId and frequencyCap are null when
 * the server gives none.
 */
class Ad {
    private final Creative creative;
    private final String targetingId;
    private final String applicationId;
    private final String link;
    private final String subscriptionId;
    private final Integer frequencyCap;

    Ad(JSONObject json) throws JSONException {
        // Every key read with getString is required, so a missing one throws JSONException;
        // valueOf needs the exact enum name, e.g. INTERSTITIAL_PORTRAIT, and throws
        // IllegalArgumentException for any other text.
        creative = new Creative(json.getString("creativeId"), CreativeType.valueOf(json.getString("creativeType")), json.getString("imageUrl"));
        targetingId = json.getString("targetingId");
        applicationId = json.getString("applicationId");
        link = json.getString("link");
        subscriptionId = json.has("subscriptionId") ? json.getString("subscriptionId") : null;
        frequencyCap = json.has("frequencyCap") ? json.getInt("frequencyCap") : null;
    }

    Creative getCreative() {
        return creative;
    }

    String getTargetingId() {
        return targetingId;
    }

    String getApplicationId() {
        return applicationId;
    }

    String getLink() {
        return link;
    }

    String getSubscriptionId() {
        return subscriptionId;
    }

    Integer getFrequencyCap() {
        return frequencyCap;
    }
}
