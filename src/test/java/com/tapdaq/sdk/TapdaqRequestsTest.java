/*
 * Checks the SDK's HTTP requests against a private server that records each request's path,
 * Authorization header and body and always answers 503 with an error JSON. A queue fetch and a
 * click posting show how credentials, query parameters and JSON bodies are built. They also show
 * that a server error comes back either as the parsed error body or as a false result.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.TapdaqTestSupport.basic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TapdaqRequestsTest {

    @Test
    public void requestsCarryCredentialsJsonAndParametersAndServerIssuesAreHandedBack() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // for the tapdaq.server property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes()));
            byte[] body = "{\"error\":\"overloaded\"}".getBytes();
            exchange.sendResponseHeaders(503, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("tapdaq.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // These properties supply the device details that appear in the click posting below, such
        // as country GB and resolution 3.0.
        Tapdaq.tapdaq().updateProperties(new TapdaqProperties("app-1", "key-1", "device-1", "3.0", "GB", "en", "15", 0, 16, 9, false, true));

        JSONObject answer = new TapdaqQueueIntegrationServiceImpl().fetchAdQueue("app-1", "queue 1");
        assertEquals("overloaded", answer.getString("error"));
        // The space in the queue id is form-encoded as a plus, and a GET sends no body, so the
        // recorded line ends with a bare space.
        assertEquals("/v1/adverts?queue_id=queue+1 " + basic("app-1") + " ", received.get(0));

        Ad ad = new Ad(new JSONObject("{creativeId: 'p1', creativeType: 'INTERSTITIAL_LANDSCAPE', imageUrl: 'http://127.0.0.1/p1.png',"
                + " targetingId: 't1', applicationId: 'advertiser-1', link: 'https://example.com/', subscriptionId: 's1'}"));
        // The server's 503 answer makes click report false.
        assertFalse(new TapdaqAnalyticsServiceImpl().click(new ClickData(ad)));
        String click = received.get(1);
        assertEquals("/v1/analytics/click " + basic("app-1:key-1"), click.substring(0, click.indexOf(" {")));
        JSONObject posting = new JSONObject(click.substring(click.indexOf('{')));
        assertEquals("advertiser-1", posting.getString("advertiserId"));
        assertEquals("t1", posting.getString("targetingId"));
        assertEquals("p1", posting.getString("creativeId"));
        assertEquals("s1", posting.getString("subscriptionId"));
        // A 36-character click id has the length of a UUID in its textual form.
        assertEquals(36, posting.getString("clickId").length());
        assertEquals(3, posting.getJSONObject("advertAspectRatio").getInt("width"));
        // The country from the properties appears lowercased in the posting.
        assertEquals("gb", posting.getJSONObject("deviceUser").getString("country"));
        assertEquals("3.0", posting.getJSONObject("deviceUser").getJSONObject("device").getString("resolution"));
        server.stop(0);
    }
}
