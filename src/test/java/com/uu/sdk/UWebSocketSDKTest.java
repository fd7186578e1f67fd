/*
 * Runs the SDK end to end against SdkHost, a local mock server. The first test checks the order of
 * requests (HTTP address lookup, then the WebSocket upgrade to /ws/<deviceId>), the JSON
 * heartbeats, delivery of text and binary frames to the Message callback, and reconnection after
 * the server closes. The second test answers the first lookup with an empty host and expects the
 * SDK to ask again.
 */
package com.uu.sdk;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.uu.sdk.inter.Message;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import host.SdkHost;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;
import org.json.JSONObject;
import org.junit.Test;

public class UWebSocketSDKTest {

    /**
     * Callbacks arrive on socket threads, so this queue carries them to the test thread; a timed
     * poll turns a missing message into null and a failed assertion instead of a hang.
     */
    private final BlockingQueue<Object> got = new LinkedBlockingQueue<>();

    private void start(int port, int interval) {
        // Each test builds its own SDK rather than taking the one from getInstance.
        UWebSocketSDK sdk = new UWebSocketSDK();
        sdk.setDaemon(true);
        sdk.setHost("http://127.0.0.1:" + port);
        sdk.setInterval(interval);
        sdk.bootstrap("dev1", new Message() {
            @Override
            public void onMessage(String message) {
                got.add(message);
            }

            @Override
            public void onMessage(ByteBuffer message) {
                got.add(message);
            }
        });
    }

    private static JSONObject heartbeat(SdkHost host) throws InterruptedException {
        // Each heartbeat is expected to be JSON text with code 408 and a data object.
        JSONObject beat = new JSONObject(host.received.poll(20, SECONDS));
        assertEquals(408, beat.getInt("code"));
        return beat.getJSONObject("data");
    }

    @Test
    public void jobs() throws Exception {
        SdkHost host = new SdkHost(0);
        start(host.server.getPort(), 1100);
        assertEquals("/v1/api/websocket/get", host.server.takeRequest(5, SECONDS).getPath());
        assertEquals("/ws/dev1", host.server.takeRequest(5, SECONDS).getPath());
        JSONObject first = heartbeat(host);
        assertEquals("dev1", first.getString("deviceId"));
        // Two consecutive heartbeats must carry different updateTime values.
        assertNotEquals(first.getString("updateTime"), heartbeat(host).getString("updateTime"));

        // sockets holds the server ends of connections, added in SdkHost's onOpen, so index 0 is
        // the SDK's current connection.
        host.sockets.get(0).send("hello");
        host.sockets.get(0).send(ByteString.encodeUtf8("bytes"));
        assertEquals("hello", got.poll(5, SECONDS));
        // ByteBuffer.equals compares remaining bytes, so this matches the SDK's buffer whatever
        // array backs it.
        assertEquals(ByteBuffer.wrap("bytes".getBytes()), got.poll(5, SECONDS));

        host.sockets.get(0).close(1000, null);
        // takeRequest returns requests in order, so this checks that the SDK reconnects straight
        // to the WebSocket path without another address lookup.
        assertEquals("/ws/dev1", host.server.takeRequest(5, SECONDS).getPath());
    }

    @Test
    public void asksAgainAfterUnusableAddress() throws Exception {
        SdkHost host = new SdkHost(0);
        MockWebServer server = new MockWebServer();
        // An empty host forces a second lookup; the second reply points at SdkHost.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"host\":\"\"}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"host\":\"ws://127.0.0.1:" + host.server.getPort() + "/ws/\"}}"));
        start(server.getPort(), 100);
        heartbeat(host);
        // The count is read only after a heartbeat reaches SdkHost, so exactly two lookups means
        // exactly one retry.
        assertEquals(2, server.getRequestCount());
    }
}
