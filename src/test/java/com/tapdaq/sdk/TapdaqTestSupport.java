/*
 * Helpers that the SDK tests share to drive the SDK against the local test server. They point the
 * SDK at that server through a system property and set the device id that the SDK reads from
 * secure settings. Tests then judge outcomes from recorded requests and queue state, polling with
 * the main looper idled so that posted callbacks run.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import tapdaqserver.TapdaqServer;

class TapdaqTestSupport {

    /**
     * Starts the server stand-in on a free port and points the SDK at it.
     */
    static HttpServer startServer() throws IOException {
        HttpServer server = TapdaqServer.start(0, new File("stubs/tapdaqserver"));
        System.setProperty("tapdaq.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static void setDeviceId(String id) {
        // Passing null clears the id, which the initialization test uses to reach its no-device-id
        // path.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * The first request that the server stand-in answered with the given text in it, or null.
     */
    static String request(String part) {
        // Requests are scanned in the order they were recorded, so the earliest match wins.
        for (String request : TapdaqServer.requests) {
            if (request.contains(part)) {
                return request;
            }
        }
        return null;
    }

    static String basic(String credentials) {
        // NO_WRAP keeps the Base64 text on one line so it can be matched inside a recorded request
        // line.
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // The 30-second deadline fails the test instead of hanging it when a condition never
            // becomes true.
            assertTrue("Timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static boolean cached(CreativeType creativeType, int count) {
        AdQueue queue = Tapdaq.tapdaq().queues.get(creativeType);
        // The count is read from the queue's toString text, so any change to that text breaks
        // every wait on caching.
        return queue != null && queue.toString().contains("number of cached ads=" + count);
    }
}
