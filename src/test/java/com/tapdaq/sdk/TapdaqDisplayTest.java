/*
 * Runs the game wrapper with the tapdaq provider end to end against the local test server. It
 * waits for three portrait interstitials to be cached, shows one in a dialog, follows its click
 * and close, and checks the metrics log, the analytics postings and the game's finished lines at
 * each step. In a last phase the server is stopped and the queues are reinitialized, so the
 * provider gives up and later requests end at once without a new dialog.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.TapdaqTestSupport.await;
import static com.tapdaq.sdk.TapdaqTestSupport.basic;
import static com.tapdaq.sdk.TapdaqTestSupport.request;
import static com.welbelia.player.PlayerTestSupport.finished;
import static com.welbelia.player.PlayerTestSupport.idle;
import static com.welbelia.player.PlayerTestSupport.log;
import static com.welbelia.player.PlayerTestSupport.wrapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.welbelia.player.GSGameWrapperActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TapdaqDisplayTest {

    @Test
    public void interstitialIsShownTrackedAndClosedThroughTheGameWrapper() throws Exception {
        HttpServer server = TapdaqTestSupport.startServer();
        TapdaqTestSupport.setDeviceId("device-1");
        final GSGameWrapperActivity activity = wrapper("tapdaq").setup().get();
        await(() -> TapdaqTestSupport.cached(CreativeType.INTERSTITIAL_PORTRAIT, 3));
        // No landscape ads, and none that reward: both requests are over at once.
        RuntimeEnvironment.setQualifiers("+land");
        activity.requestAd();
        activity.requestRewardAd();
        assertEquals(2, finished().size());
        // Switching back to portrait lets the next request use the cached portrait adverts.
        RuntimeEnvironment.setQualifiers("+port");

        activity.requestAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("ad load failed: tapdaq", "ad shown: tapdaq"), log("GSMetrics"));
        await(() -> request("/analytics/impression") != null);
        String impression = request("/analytics/impression");
        assertTrue(impression.contains(basic("placeholder-app-id:placeholder-client-key")));
        // The first ads to be cached come first, in the order that their images arrived.
        JSONObject posting = new JSONObject(impression.substring(impression.indexOf('{')));
        // Creative ids are "p" followed by a number, and dropping the first character gives the
        // number that the expected click link below ends with.
        String advert = posting.getString("creativeId").substring(1);
        // Only advert 1 carries a subscription id, so the posting has one exactly when the shown
        // advert is 1.
        assertEquals(advert.equals("1"), posting.has("subscriptionId"));

        // The dialog's content holds one layout whose first child is the advert image and whose
        // second child closes the dialog.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) layout.getChildAt(0);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertEquals("https://example.com/app-" + advert, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("ad clicked: tapdaq", log("GSMetrics").get(2));
        await(() -> request("/analytics/click") != null);
        assertTrue(request("/analytics/click").contains("\"clickId\""));

        // Clicking the second child closes the dialog, and idling the main looper runs the
        // dismissal so the third finished line appears.
        layout.getChildAt(1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(3, finished().size());

        // The server can no longer be reached: the provider gives up.
        server.stop(0);
        // Queues are reinitialized on a separate thread while await idles the main looper, and
        // with the server stopped the failed fetch produces the fourth finished line.
        new Thread(() -> Tapdaq.tapdaq().initiateQueues(activity)).start();
        await(() -> finished().size() == 4);
        activity.requestAd();
        assertEquals(5, finished().size());
        // Only one dialog was ever shown: after giving up, the fifth request finishes without
        // displaying anything.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
