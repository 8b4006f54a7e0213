/*
 * Follows SDK initialization from a missing device id, where nothing is sent, to a full start with
 * test adverts enabled. It then checks the device properties derived from the default Robolectric
 * screen and locale and the values stored in preferences. Last it checks the boot-up, queue and
 * blocked-targeting-id requests that the local test server received.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.TapdaqTestSupport.await;
import static com.tapdaq.sdk.TapdaqTestSupport.basic;
import static com.tapdaq.sdk.TapdaqTestSupport.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tapdaqserver.TapdaqServer;

@RunWith(RobolectricTestRunner.class)
public class TapdaqInitializationTest {

    @Test
    public void initializationGathersPropertiesBootsUpAndStartsTheQueues() throws Exception {
        TapdaqTestSupport.startServer();
        Activity activity = Robolectric.setupActivity(Activity.class);
        SharedPreferences preferences = TapdaqHelper.getPreferences(activity);

        // Without a device id nothing happens.
        TapdaqTestSupport.setDeviceId(null);
        // Run directly on the test thread with a null device id, the initializer sends no request
        // and leaves the properties unset.
        new TapdaqInitializerRunnable("app-1", "key-1", activity).run();
        assertTrue(TapdaqServer.requests.isEmpty());
        assertNull(Tapdaq.tapdaq().properties());

        TapdaqTestSupport.setDeviceId("device-1");
        Tapdaq.tapdaq().initializeWithConfiguration().withTestAdvertsEnabled(true).initialize("app-1", "key-1", activity);
        // By the time three portrait adverts are cached, the startup requests checked below have
        // been made.
        await(() -> TapdaqTestSupport.cached(CreativeType.INTERSTITIAL_PORTRAIT, 3));

        // The default screen is 320x470 pixels, "en-US".
        TapdaqProperties properties = Tapdaq.tapdaq().properties();
        assertEquals("1.0", properties.resolution());
        // The 32:47 aspect ratio is the 320x470 screen reduced by their common factor of ten.
        assertEquals(47, properties.getAspectRatioHeight());
        assertEquals(32, properties.getAspectRatioWidth());
        assertFalse(properties.isSlim);
        assertEquals("US", properties.country());
        assertEquals("en", properties.locale());
        assertEquals("device-1", preferences.getString("idfa", null));
        assertTrue(preferences.getBoolean("testAdvertsEnabled", false));
        // The first-boot flag is cleared after the first run, while the boot-up posting below
        // still reported true for that run.
        assertFalse(new TapdaqHelper().getIsFirstBootup(activity));

        // With test adverts enabled the paths carry the /test prefix, and the boot-up posting
        // sends the app id and key as basic credentials.
        String bootUp = request("POST /test/v1/analytics/bootup " + basic("app-1:key-1"));
        JSONObject posting = new JSONObject(bootUp.substring(bootUp.indexOf('{')));
        assertTrue(posting.getBoolean("firstBootup"));
        assertEquals("device-1", posting.getJSONObject("deviceUser").getString("identifier"));
        // The country goes lowercase into postings but stays uppercase in the properties and the
        // queue query.
        assertEquals("us", posting.getJSONObject("deviceUser").getString("country"));
        assertEquals(47, posting.getJSONObject("deviceUser").getJSONObject("device").getJSONObject("aspectRatio").getInt("height"));
        // Queue requests authenticate with the app id alone and list both interstitial types, with
        // the comma encoded as %2C.
        assertTrue(request("GET /test/v1/queues?creative_types=INTERSTITIAL_PORTRAIT%2CINTERSTITIAL_LANDSCAPE"
                + "&resolution=1.0&country=US&os_version=15&os=android " + basic("app-1")) != null);
        assertTrue(request("GET /test/v1/blocked_targeting_ids?idfa=device-1 ") != null);
    }
}
