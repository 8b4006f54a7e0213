/*
 * Low-level contract that sends one JSON posting per analytics event to the server.
 */
package com.tapdaq.sdk;

import org.json.JSONObject;

/**
 * Posts analytics; each call returns the HTTP status, 0 when nothing came back.
 */
interface TapdaqAnalyticsIntegrationService {
    int bootUp(JSONObject posting);

    int click(JSONObject posting);

    int sendImpression(JSONObject posting);
}
