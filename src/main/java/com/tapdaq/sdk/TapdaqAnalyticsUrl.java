/*
 * Builds analytics paths; toString joins the base's own toString to the path, e.g. BASE_URL gives
 * the server host, /v1, then /analytics, while the event entries give only their path.
 */
package com.tapdaq.sdk;

/**
 * Analytics paths. The two bases lie under the ad server's, so they follow its setting.
 */
enum TapdaqAnalyticsUrl {
    BASE_URL(AdUrls.BASE, "/analytics"),
    BASE_URL_TEST(AdUrls.TEST_BASE, "/analytics"),
    BOOTUP(null, "/bootup"),
    CLICK(null, "/click"),
    IMPRESSION(null, "/impression");

    private final AdUrls base;
    private final String path;

    TapdaqAnalyticsUrl(AdUrls base, String path) {
        this.base = base;
        this.path = path;
    }

    @Override
    public String toString() {
        return base == null ? path : base + path;
    }
}
