/*
 * Maps a creative type's orientation to the two terms of its aspect ratio; anything not PORTRAIT
 * gets the landscape terms.
 */
package com.tapdaq.sdk;

/**
 * Interstitial creatives are 2:3, e.g. 320x480 in portrait and 480x320 in landscape.
 */
class CreativeAspectRatioService {

    static int getAspectRatioHeight(CreativeType creativeType) {
        return creativeType.getAspectRatio() == NativeAspectRatio.PORTRAIT ? 3 : 2;
    }

    static int getAspectRatioWidth(CreativeType creativeType) {
        return creativeType.getAspectRatio() == NativeAspectRatio.PORTRAIT ? 2 : 3;
    }
}
