/*
 * Fetches each image URL with a fresh HttpClient and writes the body into the file that
 * Tapdaq.getCacheFile maps the URL to, so Tapdaq.fetchCachedImage can later read it back.
 */
package com.tapdaq.sdk;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads an advert's images into the image cache.
 */
class CacheIntegrationServiceImpl implements CacheIntegrationService {

    /**
     * The creative image, and a native ad's icon; false when one of them fails.
     */
    @Override
    public boolean cache(Ad ad) {
        boolean cached = download(ad.getCreative().getImageUrl());
        // The icon is only tried after the creative image succeeded, so a failed image skips the
        // icon request.
        if (cached && ad instanceof NativeAd) {
            cached = download(((NativeAd) ad).getIconUrl());
        }
        return cached;
    }

    private boolean download(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(new HttpGet(url));
            if (!TapdaqUtil.isHttpOk(response.getStatusLine())) {
                Log.w("TAPDAQ", "Image http response code: " + response.getStatusLine().getStatusCode());
                return false;
            }
            // try-with-resources closes the file before true is returned; a FileNotFoundException
            // from the cache path lands in the IOException catch.
            try (OutputStream out = new FileOutputStream(Tapdaq.tapdaq().getCacheFile(url))) {
                response.getEntity().writeTo(out);
            }
            return true;
        } catch (IOException e) {
            Log.e("TAPDAQ", "Failed to cache image " + url, e);
            return false;
        } finally {
            // Runs on every path, including the early non-2xx return, releasing the client's
            // connections.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
