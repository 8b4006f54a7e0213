/*
 * Immutable value object: every field is final and set once, so a change means a new instance
 * passed to Tapdaq.updateProperties.
 */
package com.tapdaq.sdk;

/**
 * The device and app values that requests and analytics carry, gathered by the initializer.
 */
class TapdaqProperties {
    /**
     * Fields are package-visible because Tapdaq.writePropertiesToSharedPreferences reads them
     * directly, including frequencyExpiration and isSlim, which have no getter here.
     */
    final String applicationId;
    final String clientKey;
    final String idfa;
    final String resolution;
    final String country;
    final String locale;
    final String androidVersion;
    /**
     * Persisted under propertiesFrequencyExpiration, a key separate from the FREQUENCY_EXPIRATION
     * that TapdaqHelper updates.
     */
    final long frequencyExpiration;
    final int aspectRatioHeight;
    final int aspectRatioWidth;
    /**
     * Copied at construction, so it keeps its value even after the preferences later gain
     * APPLICATION_ID.
     */
    final boolean isFirstBootup;
    final boolean isSlim;

    /**
     * Takes every value by position; several share the type String, so two swapped arguments still
     * compile.
     */
    TapdaqProperties(String applicationId, String clientKey, String idfa, String resolution, String country, String locale,
                     String androidVersion, long frequencyExpiration, int aspectRatioHeight, int aspectRatioWidth,
                     boolean isFirstBootup, boolean isSlim) {
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.idfa = idfa;
        this.resolution = resolution;
        this.country = country;
        this.locale = locale;
        this.androidVersion = androidVersion;
        this.frequencyExpiration = frequencyExpiration;
        this.aspectRatioHeight = aspectRatioHeight;
        this.aspectRatioWidth = aspectRatioWidth;
        this.isFirstBootup = isFirstBootup;
        this.isSlim = isSlim;
    }

    String getApplicationId() {
        return applicationId;
    }

    String getClientKey() {
        return clientKey;
    }

    String getIdfa() {
        return idfa;
    }

    String resolution() {
        return resolution;
    }

    String country() {
        return country;
    }

    String locale() {
        return locale;
    }

    String androidVersion() {
        return androidVersion;
    }

    int getAspectRatioHeight() {
        return aspectRatioHeight;
    }

    int getAspectRatioWidth() {
        return aspectRatioWidth;
    }

    boolean getIsFirstBootup() {
        return isFirstBootup;
    }
}
