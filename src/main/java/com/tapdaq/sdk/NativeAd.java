/*
 * Extends Ad with a required iconUrl, read after the base fields, plus an icon Bitmap set later; a
 * missing iconUrl throws JSONException.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An advert that comes with an icon beside its creative image.
 */
class NativeAd extends Ad {
    private final String iconUrl;
    private Bitmap iconImage;

    NativeAd(JSONObject json) throws JSONException {
        super(json);
        iconUrl = json.getString("iconUrl");
    }

    String getIconUrl() {
        return iconUrl;
    }

    void setIconImage(Bitmap iconImage) {
        this.iconImage = iconImage;
    }
}
