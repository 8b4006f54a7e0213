/*
 * Builder of the SDK settings: test adverts can be toggled, the cached-advert limit is fixed at 3,
 * and initialize hands the config to the shared Tapdaq.
 */
package com.tapdaq.sdk;

import android.app.Activity;

public class TapdaqConfig {
    private boolean testAdvertsEnabled = false;
    private final int maxNumberOfCachedAdverts = 3;

    public TapdaqConfig withTestAdvertsEnabled(boolean testAdvertsEnabled) {
        this.testAdvertsEnabled = testAdvertsEnabled;
        return this;
    }

    public void initialize(String applicationId, String clientKey, Activity activity) {
        Tapdaq.tapdaq().initialize(this, applicationId, clientKey, activity);
    }

    boolean testAdvertsEnabled() {
        return testAdvertsEnabled;
    }

    int getMaxNumberOfCachedAdverts() {
        return maxNumberOfCachedAdverts;
    }
}
