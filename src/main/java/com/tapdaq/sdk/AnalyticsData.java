/*
 * Wraps a displayed Ad and exposes only the values an analytics posting needs, reading each from
 * the ad on every call; ClickData and ImpressionData extend it.
 */
package com.tapdaq.sdk;

/**
 * What analytics report of a displayed advert.
 */
class AnalyticsData {
    private final Ad ad;

    AnalyticsData(Ad ad) {
        this.ad = ad;
    }

    String getApplicationId() {
        return ad.getApplicationId();
    }

    String getTargetingId() {
        return ad.getTargetingId();
    }

    String getCreativeId() {
        return ad.getCreative().getCreativeId();
    }

    CreativeType getCreativeType() {
        return ad.getCreative().getCreativeType();
    }

    boolean hasSubscriptionId() {
        return ad.getSubscriptionId() != null;
    }

    String getSubscriptionId() {
        return ad.getSubscriptionId();
    }
}
