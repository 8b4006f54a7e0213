/*
 * Reads and bumps per-creative display counts kept in the shared preferences, and checks the
 * blocked ids that Tapdaq.initiateQueues loaded; each count lives under DISPLAYS followed by the
 * creative id.
 */
package com.tapdaq.sdk;

import android.content.SharedPreferences;

/**
 * Decides which adverts may be cached and displayed: no blocked targeting id, and no more displays
 * in the current frequency period than the advert's own cap.
 */
class AdFilter {
    private final TapdaqHelper helper = new TapdaqHelper();

    boolean accepts(Ad ad) {
        return !idfaRestricted(ad) && !hasReachedFrequencyCap(ad);
    }

    boolean idfaRestricted(Ad ad) {
        return Tapdaq.tapdaq().blockedTargetingIds.contains(ad.getTargetingId());
    }

    boolean hasReachedFrequencyCap(Ad ad) {
        // The null check comes first so the Integer cap is only unboxed when present; a cap of 3
        // with 3 displays already counted gives true.
        return ad.getFrequencyCap() != null && getDisplaysInPeriod(ad) >= ad.getFrequencyCap();
    }

    /**
     * An advert with no cap of its own that was already displayed in this period waits as backup
     * until the unseen ones are used.
     */
    boolean hasReachedDefaultFrequencyPreference(Ad ad) {
        return ad.getFrequencyCap() == null && getDisplaysInPeriod(ad) > 0;
    }

    void countDisplay(Ad ad) {
        int displays = getDisplaysInPeriod(ad);
        getPreferences().edit().putInt(TapdaqHelper.DISPLAYS + ad.getCreative().getCreativeId(), displays + 1).commit();
    }

    /**
     * The expiration call is made for its side effect: when the period has passed it clears all
     * counts before this one is read, so a count from an earlier period is never returned.
     */
    private int getDisplaysInPeriod(Ad ad) {
        helper.getFrequencyExpiration(Tapdaq.tapdaq().context);
        return getPreferences().getInt(TapdaqHelper.DISPLAYS + ad.getCreative().getCreativeId(), 0);
    }

    private SharedPreferences getPreferences() {
        return TapdaqHelper.getPreferences(Tapdaq.tapdaq().context);
    }
}
