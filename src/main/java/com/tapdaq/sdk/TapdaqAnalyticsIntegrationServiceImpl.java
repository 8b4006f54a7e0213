/*
 * Sends analytics events as JSON POST requests through Apache HttpClient and returns the HTTP
 * status code, or 0 on failure. Each event method appends its endpoint path to a base URL and
 * passes Basic credentials built from the stored application id and client key to postRequest.
 */
package com.tapdaq.sdk;

import android.util.Base64;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

class TapdaqAnalyticsIntegrationServiceImpl implements TapdaqAnalyticsIntegrationService {

    /**
     * The test base URL is chosen whenever the config enables test adverts.
     */
    private String getBaseUrl() {
        return Tapdaq.tapdaq().config().testAdvertsEnabled() ? TapdaqAnalyticsUrl.BASE_URL_TEST.toString() : TapdaqAnalyticsUrl.BASE_URL.toString();
    }

    private String getCredentials() {
        return (Tapdaq.tapdaq().properties().getApplicationId() + ":" + Tapdaq.tapdaq().properties().getClientKey());
    }

    private int postRequest(String credentials, String url, JSONObject postParams) {
        int responseCode;
        HttpPost request = new HttpPost(url);
        // The Basic auth value is Base64 of "applicationId:clientKey". NO_WRAP keeps line breaks
        // out of the header value.
        request.setHeader("Authorization", "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP)));
        request.setHeader("sdkIdentifier", "android-sdk_2.4.0");
        HttpClient httpClient = getNewHttpClient();
        try {
            StringEntity params = new StringEntity(postParams.toString());
            params.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(params);
            HttpResponse response = httpClient.execute(request);
            responseCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            responseCode = 0;
            Log.e("TAPDAQ", "Something went wrong while trying to post analytics!", e);
        } finally {
            // Runs on success and failure alike, releasing the per-request client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return responseCode;
    }

    @Override
    public int bootUp(final JSONObject posting) {
        final String url = getBaseUrl() + TapdaqAnalyticsUrl.BOOTUP;
        return postRequest(getCredentials(), url, posting);
    }

    @Override
    public int click(final JSONObject posting) {
        final String url = getBaseUrl() + TapdaqAnalyticsUrl.CLICK;
        return postRequest(getCredentials(), url, posting);
    }

    /**
     * A new client for every request, shut down once its response is read; package-private so it
     * can be overridden.
     */
    HttpClient getNewHttpClient() {
        return new DefaultHttpClient();
    }

    @Override
    public int sendImpression(final JSONObject posting) {
        final String url = getBaseUrl() + TapdaqAnalyticsUrl.IMPRESSION;
        return postRequest(getCredentials(), url, posting);
    }
}
