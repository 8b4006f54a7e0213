/*
 * Gathers small shared helpers: the preferences file and its key names, thread start-up, and the
 * daily frequency period whose reset AdFilter relies on.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.Nullable;

class TapdaqHelper {
    static final String PREFERENCES = "TapdaqPreferences";
    static final String APPLICATION_ID = "applicationId";
    static final String DISPLAYS = "displays_";
    static final String FREQUENCY_EXPIRATION = "frequencyExpiration";
    private static final long FREQUENCY_PERIOD = 24 * 60 * 60 * 1000L;

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Starts a new thread on every call, with no pool, so each analytics post gets its own thread.
     */
    void threadStarter(Runnable runnable, int priority) {
        Thread thread = new Thread(runnable);
        thread.setPriority(priority);
        thread.start();
    }

    /**
     * Euclid's recursion: (1920, 1080) goes to (1080, 840), (840, 240), (240, 120), (120, 0) and
     * returns 120.
     */
    int getGreatestCommonFactor(int a, int b) {
        return b == 0 ? a : getGreatestCommonFactor(b, a % b);
    }

    @Nullable
    String getAdvertisementId(Context context) {
        // Returns the device's ANDROID_ID setting, which can be null.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True until the properties have once been written.
     */
    boolean getIsFirstBootup(Context context) {
        return !getPreferences(context).contains(APPLICATION_ID);
    }

    /**
     * The end of the current frequency period. Once it has passed, a day-long period begins and
     * the display counts of the last one are cleared.
     */
    long getFrequencyExpiration(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The default of 0 is always in the past, so the first call on a fresh install opens a
        // period.
        long expiration = preferences.getLong(FREQUENCY_EXPIRATION, 0);
        long now = System.currentTimeMillis();
        if (expiration <= now) {
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith(DISPLAYS)) {
                    editor.remove(key);
                }
            }
            expiration = now + FREQUENCY_PERIOD;
            // Removals and the new expiration go in one commit; e.g. at now = T the next
            // expiration becomes T + 86,400,000 ms.
            editor.putLong(FREQUENCY_EXPIRATION, expiration).commit();
        }
        return expiration;
    }
}
