/*
 * Lists the interstitial formats with their orientation; every type reports FULLSCREEN.
 */
package com.tapdaq.sdk;

enum CreativeType {
    INTERSTITIAL_PORTRAIT(NativeAspectRatio.PORTRAIT),
    INTERSTITIAL_LANDSCAPE(NativeAspectRatio.LANDSCAPE);

    private final NativeAspectRatio aspectRatio;

    CreativeType(NativeAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    NativeAspectRatio getAspectRatio() {
        return aspectRatio;
    }

    NativeSize getSize() {
        return NativeSize.FULLSCREEN;
    }

    /**
     * The enum name is the key looked up in the server's queue-id object, and Ad parses the same
     * name back with valueOf.
     */
    String toStringForJSON() {
        return name();
    }
}
