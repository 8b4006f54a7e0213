/*
 * Fetches ad data from the ad server over HTTP GET. Each public fetch builds a query string from
 * name-value pairs, appends it to the base URL picked by the test-adverts setting, and sends it
 * through getResponse, which authorizes with the app id and blocks while retrying. The response
 * body is read line by line into one string and parsed into a JSONObject or JSONArray; a read or
 * parse failure yields null instead of an exception. No state is kept between calls, and each
 * attempt builds a fresh HTTP client.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TapdaqQueueIntegrationServiceImpl implements TapdaqQueueIntegrationService {

    @Nullable
    @Override
    public JSONArray fetchBlockedTargetingIds(String appId, String idfa) {
        // Sends only the idfa parameter and expects a top-level JSON array; a body that is an
        // object or unreadable gives null.
        return getJsonArray(
                getResponse(
                        appId,
                        generateUrlWithParameters(
                                getAdBaseUrl() + AdUrls.URL_FETCH_BLOCKED_TARGETING_IDS,
                                createParameters(
                                        createParameterPair(AdUrls.PARAM_IDFA, idfa)
                                )
                        )
                )
        );
    }

    @Nullable
    @Override
    public JSONObject fetchQueueIds(String appId, List<CreativeType> formats, String screenResolution, String countryCode, String osVersion) {
        // Formats become one comma-separated value, so the list must not be empty, and every value
        // must be non-null because createParameterPair calls toString on it. The OS parameter is
        // fixed rather than taken from the caller.
        List<NameValuePair> params = createParameters(
                createParameterPair(AdUrls.PARAM_CREATIVE_TYPES, getCommaSeparatedString(formats)),
                createParameterPair(AdUrls.PARAM_RESOLUTION, screenResolution),
                createParameterPair(AdUrls.PARAM_COUNTRY, countryCode),
                createParameterPair(AdUrls.PARAM_OS_VERSION, osVersion),
                createParameterPair(AdUrls.PARAM_OS, AdUrls.VALUE_OS)
        );
        return getJsonObject(
                getResponse(
                        appId,
                        generateUrlWithParameters(
                                getAdBaseUrl() + AdUrls.URL_FETCH_QUEUE_IDS,
                                params
                        )
                )
        );
    }

    @Nullable
    @Override
    public JSONObject fetchAdQueue(String appId, String queueId) {
        return getJsonObject(
                getResponse(
                        appId,
                        generateUrlWithParameters(
                                getAdBaseUrl() + AdUrls.URL_FETCH_ADS,
                                createParameters(
                                        createParameterPair(AdUrls.PARAM_QUEUE_ID, queueId)
                                )
                        )
                )
        );
    }

    @Nullable
    private JSONArray getJsonArray(HttpResponse httpResponse) {
        JSONArray json = null;
        if (httpResponse != null) {
            String jsonAsString = getJSONString(httpResponse);
            if (jsonAsString != null) {
                try {
                    // A body that is a JSON object, or an error body passed through by
                    // getResponse, throws here and leaves json null.
                    json = new JSONArray(jsonAsString);
                } catch (JSONException e) {
                    Log.e("TAPDAQ", "Failed to transform response to JSON.", e);
                }
            }
        }
        return json;
    }

    @Nullable
    private JSONObject getJsonObject(HttpResponse httpResponse) {
        JSONObject json = null;
        if (httpResponse != null) {
            String jsonAsString = getJSONString(httpResponse);
            if (jsonAsString != null) {
                try {
                    // Server-issue responses reach here too, so an error body that is not a JSON
                    // object is logged and turns into null.
                    json = new JSONObject(jsonAsString);
                } catch (JSONException e) {
                    Log.e("TAPDAQ", "Failed to transform response to JSON.", e);
                }
            }
        }
        return json;
    }

    @Nullable
    private String getJSONString(HttpResponse httpResponse) {

        StringBuilder sb = new StringBuilder();

        // Try-with-resources closes the reader and stream even when reading fails; the body is
        // always decoded as UTF-8, whatever charset the response declares.
        try (InputStream is = httpResponse.getEntity().getContent();
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String responseLine;
            while ((responseLine = reader.readLine()) != null) {
                // readLine strips line terminators, so lines are joined with nothing between them,
                // which leaves JSON tokens intact.
                sb.append(responseLine);
            }
        } catch (IOException ioe) {
            Log.e("TAPDAQ", "Failed to transform response to JSON.", ioe);
            // Returning null rather than a partial body makes callers treat a cut-off read like an
            // unreadable one.
            return null;
        }

        return sb.toString();
    }

    /**
     * Executes the request, retrying every 10 seconds when the server cannot be reached
     * or answers with a status that is neither OK nor a server issue.
     *
     * @return the response
     */
    @Nullable
    private HttpResponse getResponse(String appId, String parameters) {
        HttpGet get = new HttpGet(parameters);
        // The Basic credentials are just the app id in Base64, taken from its bytes in the
        // platform default charset; NO_WRAP keeps the value on one header line, since DEFAULT
        // would append a newline.
        get.setHeader("Authorization", "Basic " + new String(Base64.encode(appId.getBytes(), Base64.NO_WRAP)));
        get.setHeader("sdkIdentifier", "android-sdk_2.4.0");

        HttpResponse httpResponse = null;

        // Each retry loops on the calling thread with no attempt limit, so this blocks until a
        // reachable OK or server-issue response.
        while (httpResponse == null) {
            try {
                httpResponse = getNewHttpClient().execute(get);
                StatusLine statusLine = httpResponse.getStatusLine();
                // Only OK or server-issue statuses leave httpResponse set and end the loop; every
                // other status is discarded after the wait.
                if (!TapdaqUtil.isHttpOk(statusLine) && !TapdaqUtil.isHavingServerIssues(statusLine)) {

                    Log.i("TAPDAQ", "Retrying fetching (will repeat every 10 seconds)");

                    TapdaqUtil.wait(10 * 1000);
                    httpResponse = null; // Tried again in this thread
                }
            } catch (IOException e) {
                // The callback fires on every failed attempt, not once per fetch, so listeners can
                // see it many times for one call.
                Tapdaq.tapdaq().callbacks().didFailToReachServer();
                Log.w("TAPDAQ", "Failed to fetch from the server. Retrying fetching (will repeat every 10 seconds)");
                TapdaqUtil.wait(10 * 1000);
            }
        }
        return httpResponse;
    }

    private String getAdBaseUrl() {

        // Read on every request, so switching test adverts takes effect on the next fetch.
        if (Tapdaq.tapdaq().config().testAdvertsEnabled()) {
            return AdUrls.TEST_BASE.toString();
        } else {
            return AdUrls.BASE.toString();
        }
    }

    private List<NameValuePair> createParameters(NameValuePair... params) {
        // Arrays.asList gives a fixed-size view of the varargs array, which is only read by
        // URLEncodedUtils.format.
        return Arrays.asList(params);
    }

    private BasicNameValuePair createParameterPair(AdUrls paramName, Object value) {
        // value.toString() throws NullPointerException for a null value, so arguments such as idfa
        // and queueId must be non-null.
        return new BasicNameValuePair(paramName.toString(), value.toString());
    }

    private String generateUrlWithParameters(String baseUrl, List<NameValuePair> params) {
        // URLEncodedUtils.format uses form encoding, so a value "a b,c" becomes "a+b%2Cc", and
        // pairs are joined by &.
        return baseUrl + "?" + URLEncodedUtils.format(params, "UTF-8");
    }

    HttpClient getNewHttpClient() {
        // Package-private and non-final, so a subclass in this package can override it to supply
        // another client.
        return new DefaultHttpClient();
    }

    private String getCommaSeparatedString(List<CreativeType> creativeTypes) {
        StringBuilder commaSeparatedString = new StringBuilder();
        for (CreativeType creativeType : creativeTypes) {
            commaSeparatedString.append(creativeType.toStringForJSON());
            commaSeparatedString.append(",");
        }
        // Drops the trailing comma: types rendering as X and Y build "X,Y," and return "X,Y". An
        // empty list makes the end index -1, and substring throws.
        return commaSeparatedString.substring(0, commaSeparatedString.length() - 1);
    }
}
