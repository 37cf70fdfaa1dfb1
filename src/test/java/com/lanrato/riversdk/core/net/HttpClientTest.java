/*
 * Checks that a post reaches the server named in the settings and hands back its parsed JSON, and
 * that a port with nothing listening hands back a String instead. Each test sets up its own server
 * or URL. tearDown stops the server only when a test started one.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.TestSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private SdkServer server;

    @After
    public void tearDown() {
        // The closed-port test never starts a server, so the field is still null when it ends.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void postsParamsToTheServerSettingAndHandsBackItsJson() throws Exception {
        server = TestSdk.startWithServer();

        Object answer = TestSdk.post("gameButton/buttonList", Collections.singletonMap("gameId", "2002"));

        // The answer is passed as the failure message, so an error text shows up in the report
        // instead of a bare false.
        assertTrue(String.valueOf(answer), answer instanceof JSONObject);
        assertEquals(1, ((JSONObject) answer).getInt("result"));
        JSONObject button = ((JSONObject) answer).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("9", button.getString("id"));
        // The server records the params of each request by path, and index 0 is the first request
        // made to that path.
        assertEquals("2002", server.received("gameButton/buttonList").get(0).get("gameId"));
    }

    @Test
    public void closedPortReachesCallbackError() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system. Closing the socket at the end of the
        // try block leaves nothing listening on it, so the request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        TestSdk.setMeta("RiverSDK.ServerUrl", "http://127.0.0.1:" + port);
        TestSdk.start();

        Object answer = TestSdk.post("gameButton/buttonList", Collections.singletonMap("gameId", "1001"));

        // On the error path the answer is a String rather than a JSONObject, which the type check
        // alone tells apart.
        assertTrue(answer instanceof String);
    }
}
