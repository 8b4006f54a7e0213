/*
 * High-level analytics contract; each call reports success as a boolean.
 */
package com.tapdaq.sdk;

interface TapdaqAnalyticsService {
    boolean bootUp();

    boolean click(ClickData data);

    boolean sendImpression(ImpressionData data);
}
