/*
 * Holds a creative's identity and image URL; the Bitmap is the only mutable part, null until
 * setImage is called, and Tapdaq.displayInterstitial shows whatever getImage returns.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;

class Creative {
    private final String creativeId;
    private final CreativeType creativeType;
    private final String imageUrl;
    private Bitmap image;

    Creative(String creativeId, CreativeType creativeType, String imageUrl) {
        this.creativeId = creativeId;
        this.creativeType = creativeType;
        this.imageUrl = imageUrl;
    }

    String getCreativeId() {
        return creativeId;
    }

    CreativeType getCreativeType() {
        return creativeType;
    }

    String getImageUrl() {
        return imageUrl;
    }

    Bitmap getImage() {
        return image;
    }

    void setImage(Bitmap image) {
        this.image = image;
    }
}
