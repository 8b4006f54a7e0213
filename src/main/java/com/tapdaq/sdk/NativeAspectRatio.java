/*
 * Orientation of a creative, which CreativeType and CreativeAspectRatioService compare against.
 */
package com.tapdaq.sdk;

public enum NativeAspectRatio {
    PORTRAIT,
    LANDSCAPE
}
