/*
 * Size class of a creative; CreativeType always reports FULLSCREEN.
 */
package com.tapdaq.sdk;

public enum NativeSize {
    FULLSCREEN
}
