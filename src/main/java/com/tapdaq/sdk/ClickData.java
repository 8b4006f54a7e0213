/*
 * Adds a random UUID made at construction, so every tap's ClickData carries its own click id.
 */
package com.tapdaq.sdk;

import java.util.UUID;

class ClickData extends AnalyticsData {
    private final String clickId = UUID.randomUUID().toString();

    ClickData(Ad ad) {
        super(ad);
    }

    String getClickId() {
        return clickId;
    }
}
