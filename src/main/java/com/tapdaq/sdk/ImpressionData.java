/*
 * Marks an analytics posting as an impression; it adds nothing to AnalyticsData.
 */
package com.tapdaq.sdk;

class ImpressionData extends AnalyticsData {

    ImpressionData(Ad ad) {
        super(ad);
    }
}
