/*
 * Tests an interstitial ad queue against the local test server. Initializing fills the portrait
 * queue with three cached adverts and leaves the landscape queue empty, and each result reaches
 * the callbacks given to an earlier display call. The test then writes display counts and the
 * frequency expiration into the SDK preferences, which decide the advert the queue picks for
 * caching. Finally it refetches the queue and checks that only the adverts still eligible are
 * cached again.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.TapdaqTestSupport.await;
import static com.tapdaq.sdk.TapdaqTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdQueueTest {

    @Test
    public void queuesCacheUpToTheMaximumAndTheFiltersHoldAdvertsBack() throws Exception {
        TapdaqTestSupport.startServer();
        TapdaqTestSupport.setDeviceId("device-1");
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A copy-on-write list lets await read the list while callbacks add to it from any thread.
        final List<String> said = new CopyOnWriteArrayList<>();
        // Not initialized yet: the display fails, and these callbacks hear what the queues say.
        Tapdaq.tapdaq().displayInterstitial(activity, new TapdaqCallbacks() {
            public void hasAdsAvailable(CreativeType creativeType) {
                said.add("has " + creativeType);
            }

            public void hasNoAdsAvailable(CreativeType creativeType) {
                said.add("none " + creativeType);
            }
        });
        Tapdaq.tapdaq().initializeWithConfiguration().initialize("app-1", "key-1", activity);
        // Four callbacks are expected: one "has" for each of the three cached portrait adverts and
        // one "none" for landscape, which has nothing to cache.
        await(() -> said.size() == 4 && TapdaqTestSupport.cached(CreativeType.INTERSTITIAL_PORTRAIT, 3));
        // Callback order depends on when each download ends, so the list is sorted before it is
        // compared.
        Collections.sort(said);
        assertEquals(Arrays.asList("has INTERSTITIAL_PORTRAIT", "has INTERSTITIAL_PORTRAIT", "has INTERSTITIAL_PORTRAIT",
                "none INTERSTITIAL_LANDSCAPE"), said);
        // p1 to p3 were cached, p4 was not.
        assertTrue(request("GET /images/blue.png") != null);
        // request returns null when no recorded request contains the text, so this image was never
        // fetched, which matches the one advert left uncached.
        assertNull(request("GET /images/yellow.png"));

        // p1 was seen, p3 reached its cap of one; p5's targeting id is blocked.
        TapdaqHelper.getPreferences(activity).edit().putInt(TapdaqHelper.DISPLAYS + "p1", 1).putInt(TapdaqHelper.DISPLAYS + "p3", 1).commit();
        AdQueue queue = Tapdaq.tapdaq().queues.get(CreativeType.INTERSTITIAL_PORTRAIT);
        List<String> picked = new ArrayList<>();
        // Five picks alternate between p4 and p2. p1 is held back as already seen, p3 as capped
        // and p5 as blocked, which leaves two eligible adverts that the queue takes in turn.
        for (int i = 0; i < 5; i++) {
            picked.add(queue.getAdForCaching().getCreative().getCreativeId());
        }
        assertEquals(Arrays.asList("p4", "p2", "p4", "p2", "p4"), picked);

        // Once the period ends, the capped advert is back.
        TapdaqHelper.getPreferences(activity).edit().putLong(TapdaqHelper.FREQUENCY_EXPIRATION, 0).commit();
        assertEquals("p3", queue.getAdForCaching().getCreative().getCreativeId());

        // Refetched with two adverts to cache and room for three: each is cached once.
        TapdaqHelper.getPreferences(activity).edit().putInt(TapdaqHelper.DISPLAYS + "p1", 1).putInt(TapdaqHelper.DISPLAYS + "p3", 1).commit();
        said.clear();
        queue.update();
        await(() -> said.size() >= 2);
        // The half-second pause lets any extra callback arrive before the exact count of two is
        // checked.
        Thread.sleep(500);
        assertEquals(2, said.size());
        assertTrue(TapdaqTestSupport.cached(CreativeType.INTERSTITIAL_PORTRAIT, 2));
    }
}
