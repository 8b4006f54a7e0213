/*
 * Raw server calls behind queue loading; each returns parsed JSON or null, which callers treat as
 * nothing fetched.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

interface TapdaqQueueIntegrationService {
    @Nullable
    JSONArray fetchBlockedTargetingIds(String appId, String idfa);

    @Nullable
    JSONObject fetchQueueIds(String appId, List<CreativeType> formats, String screenResolution, String countryCode, String osVersion);

    @Nullable
    JSONObject fetchAdQueue(String appId, String queueId);
}
