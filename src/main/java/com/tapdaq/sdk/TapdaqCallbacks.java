/*
 * Listener the app subclasses; Tapdaq.displayInterstitial calls the display, click, close and
 * failure hooks on the thread that called it, and keeps the last instance passed.
 */
package com.tapdaq.sdk;

/**
 * What the SDK tells the app. Every callback does nothing until overridden.
 */
public class TapdaqCallbacks {
    public void didClickInterstitial() {
    }

    public void didCloseInterstitial() {
    }

    public void didDisplayInterstitial() {
    }

    public void didFailToDisplayInterstitial() {
    }

    public void didFailToReachServer() {
    }

    /**
     * These overloads report availability per creative type or per orientation and size.
     */
    public void hasAdsAvailable(CreativeType creativeType) {
    }

    public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
    }

    public void hasLandscapeInterstitialAvailable() {
    }

    public void hasNoAdsAvailable(CreativeType creativeType) {
    }

    public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
    }

    public void hasNoLandscapeInterstitialAvailable() {
    }

    public void hasNoPortraitInterstitialAvailable() {
    }

    public void hasPortraitInterstitialAvailable() {
    }

    public void willDisplayInterstitial() {
    }
}
