package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.server.ServerUrlProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private SdkServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static class Answer implements JsonCallback<JSONObject> {
        final AtomicReference<JSONObject> data = new AtomicReference<>();
        final AtomicReference<String> error = new AtomicReference<>();

        @Override
        public void callbackSuccess(JSONObject json) {
            data.set(json);
        }

        @Override
        public void callbackError(String msg) {
            error.set(msg);
        }
    }

    @Test
    public void postsParamsToTheServerSettingAndHandsBackItsJson() throws Exception {
        server = TestSdk.startWithServer();
        String url = ServerUrlProvider.getInstance().getUrl(7, "gameButton/buttonList");
        Answer answer = new Answer();

        HttpClient.getInstance().request(RuntimeEnvironment.getApplication(), url,
                Collections.singletonMap("gameId", "2002"), answer);
        TestSdk.idleUntil(() -> answer.data.get() != null || answer.error.get() != null);

        assertNull(answer.error.get());
        assertEquals(1, answer.data.get().getInt("result"));
        JSONObject button = answer.data.get().getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("9", button.getString("id"));
        assertEquals("2002", server.received("gameButton/buttonList").get(0).get("gameId"));
    }

    @Test
    public void closedPortReachesCallbackError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        TestSdk.setMeta("RiverSDK.ServerUrl", "http://127.0.0.1:" + port);
        TestSdk.start();
        Answer answer = new Answer();

        HttpClient.getInstance().request(RuntimeEnvironment.getApplication(),
                ServerUrlProvider.getInstance().getUrl(7, "gameButton/buttonList"),
                Collections.singletonMap("gameId", "1001"), answer);
        TestSdk.idleUntil(() -> answer.error.get() != null);

        assertNull(answer.data.get());
    }
}
