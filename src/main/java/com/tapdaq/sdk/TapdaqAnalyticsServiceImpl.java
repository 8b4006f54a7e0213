/*
 * Builds analytics JSON payloads for boot-up, clicks and impressions, and reports whether the
 * server answered with a 2xx status. click and sendImpression share addAnalyticsData, which nests
 * a device-user object and a device object filled from stored properties and Build constants.
 * bootUp sends a smaller body that uses the same device-user object. A JSONException while
 * building is only logged, so the partly filled object is still posted.
 */
package com.tapdaq.sdk;

import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class TapdaqAnalyticsServiceImpl implements TapdaqAnalyticsService {
    private final TapdaqAnalyticsIntegrationService integrationService = new TapdaqAnalyticsIntegrationServiceImpl();

    /**
     * dateCreated is in whole Unix seconds. subscriptionId is added only when the data has one.
     */
    private void addAnalyticsData(AnalyticsData data, JSONObject posting) throws JSONException {
        posting.put("advertiserId", data.getApplicationId());
        posting.put("targetingId", data.getTargetingId());
        posting.put("dateCreated", System.currentTimeMillis() / 1000L);
        posting.put("creativeId", data.getCreativeId());
        posting.put("sdkIdentifier", "android-sdk_2.4.0");
        posting.put("advertAspectRatio", getAdvertAspectRatioJSON(data));
        posting.put("deviceUser", getDeviceUserJSON());
        if (data.hasSubscriptionId()) {
            posting.put("subscriptionId", data.getSubscriptionId());
        }
    }

    /**
     * This is the advert's aspect ratio, derived from its creative type; getDeviceAspectRatioJSON
     * reports the screen's ratio from stored properties.
     */
    private JSONObject getAdvertAspectRatioJSON(AnalyticsData data) throws JSONException {
        JSONObject aspectRatioJSON = new JSONObject();
        aspectRatioJSON.put("height", CreativeAspectRatioService.getAspectRatioHeight(data.getCreativeType()));
        aspectRatioJSON.put("width", CreativeAspectRatioService.getAspectRatioWidth(data.getCreativeType()));
        return aspectRatioJSON;
    }

    private JSONObject getDeviceAspectRatioJSON() throws JSONException {
        JSONObject aspectRatioJSON = new JSONObject();
        aspectRatioJSON.put("height", Tapdaq.tapdaq().properties().getAspectRatioHeight());
        aspectRatioJSON.put("width", Tapdaq.tapdaq().properties().getAspectRatioWidth());
        return aspectRatioJSON;
    }

    private JSONObject getDeviceJSON() throws JSONException {
        JSONObject deviceJSON = new JSONObject();
        // Manufacturer and model are joined with a hyphen.
        deviceJSON.put("deviceModel", Build.MANUFACTURER + "-" + Build.MODEL);
        deviceJSON.put("operatingSystem", "android");
        deviceJSON.put("operatingSystemVersion", Tapdaq.tapdaq().properties().androidVersion());
        deviceJSON.put("aspectRatio", getDeviceAspectRatioJSON());
        deviceJSON.put("resolution", Tapdaq.tapdaq().properties().resolution());
        return deviceJSON;
    }

    private JSONObject getDeviceUserJSON() throws JSONException {
        JSONObject deviceUserJSON = new JSONObject();
        deviceUserJSON.put("identifier", Tapdaq.tapdaq().properties().getIdfa());
        // Country codes are lower-cased, so "GB" is sent as "gb".
        deviceUserJSON.put("country", Tapdaq.tapdaq().properties().country().toLowerCase());
        deviceUserJSON.put("locale", Tapdaq.tapdaq().properties().locale());
        deviceUserJSON.put("device", getDeviceJSON());
        return deviceUserJSON;
    }

    /**
     * Accepts 200 through 299 inclusive. The 0 returned for a failed request counts as failure and
     * is logged.
     */
    private boolean isHttpOk(int responseCode) {
        boolean responseIsOk = 200 <= responseCode && 299 >= responseCode;
        if (!responseIsOk) {
            Log.w("TAPDAQ", "Analytics http response code: " + responseCode);
        }
        return responseIsOk;
    }

    @Override
    public boolean bootUp() {
        JSONObject bootUpPostingJSON = new JSONObject();
        try {
            bootUpPostingJSON.put("dateCreated", System.currentTimeMillis() / 1000L);
            bootUpPostingJSON.put("firstBootup", Tapdaq.tapdaq().properties().getIsFirstBootup());
            bootUpPostingJSON.put("sdkIdentifier", "android-sdk_2.4.0");
            bootUpPostingJSON.put("deviceUser", getDeviceUserJSON());
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Something went wrong while creating bootUp JSON for analytics!", e);
        }
        return isHttpOk(integrationService.bootUp(bootUpPostingJSON));

    }

    @Override
    public boolean click(ClickData data) {
        JSONObject clickPostingJSON = new JSONObject();
        try {
            addAnalyticsData(data, clickPostingJSON);
            clickPostingJSON.put("clickId", data.getClickId());
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Something went wrong while creating click JSON for analytics!", e);
        }
        return isHttpOk(integrationService.click(clickPostingJSON));
    }

    @Override
    public boolean sendImpression(ImpressionData data) {
        JSONObject impressionPostingJSON = new JSONObject();
        try {
            addAnalyticsData(data, impressionPostingJSON);
        } catch (JSONException e) {
            Log.e("TAPDAQ", "Something went wrong while creating impression JSON for analytics!", e);
        }
        return isHttpOk(integrationService.sendImpression(impressionPostingJSON));
    }
}
