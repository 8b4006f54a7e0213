/*
 * Contract for storing an advert's images locally, reporting success as a boolean.
 */
package com.tapdaq.sdk;

interface CacheIntegrationService {
    boolean cache(Ad ad);
}
