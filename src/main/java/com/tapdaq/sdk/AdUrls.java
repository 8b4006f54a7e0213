/*
 * Builds request URL pieces; callers concatenate what toString returns, so only the two bases gain
 * the host.
 */
package com.tapdaq.sdk;

/**
 * Paths and parameter names of the ad server. The bases come from the system property
 * tapdaq.server, read on every request.
 */
enum AdUrls {
    BASE("/v1"),
    TEST_BASE("/test/v1"),
    URL_FETCH_BLOCKED_TARGETING_IDS("/blocked_targeting_ids"),
    URL_FETCH_QUEUE_IDS("/queues"),
    URL_FETCH_ADS("/adverts"),
    PARAM_IDFA("idfa"),
    PARAM_CREATIVE_TYPES("creative_types"),
    PARAM_RESOLUTION("resolution"),
    PARAM_COUNTRY("country"),
    PARAM_OS_VERSION("os_version"),
    PARAM_OS("os"),
    VALUE_OS("android"),
    PARAM_QUEUE_ID("queue_id");

    private final String value;

    AdUrls(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        if (this == BASE || this == TEST_BASE) {
            // Without the property the default host given here is prefixed, so BASE yields that
            // host followed by /v1.
            return System.getProperty("tapdaq.server", "http://localhost:8080") + value;
        }
        return value;
    }
}
