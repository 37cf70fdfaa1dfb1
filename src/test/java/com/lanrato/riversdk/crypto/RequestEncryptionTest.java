/*
 * Request encryption is chosen per base URL from settings read when a request is made. A listed
 * base URL gets its params sealed into one "params" field using the key and sign salt. Only
 * gameId, packageName and apiSecretVersion stay in the open, and the server, given the same key
 * and salt, opens them and routes on the sealed values. An unlisted base URL sends its params
 * plainly. The last test calls the encrypt and decrypt services directly and traces how the MD5
 * sign is built.
 */
package com.lanrato.riversdk.crypto;

import com.lanrato.riversdk.TestSdk;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.UserInfo2;
import com.lanrato.riversdk.gamebutton.GameButtonManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestEncryptionTest {

    /**
     * The key and salt are shared with the server through setEncryption, so each side can open
     * what the other seals.
     */
    private static final String KEY = "k3y-0f-16-chars!";
    private static final String SALT = "salt-77";

    private SdkServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The tests call this after the SDK has started, and the requests that follow are still
     * encrypted. So these settings take effect for later requests, not only at start.
     */
    private static void encryptFor(String baseUrl) {
        TestSdk.setMeta("RiverSDK.EncryptBaseUrls", baseUrl);
        TestSdk.setMeta("RiverSDK.EncryptSecretKey", KEY);
        TestSdk.setMeta("RiverSDK.EncryptSignSalt", SALT);
    }

    @Test
    public void anEncryptedRequestReachesTheServerSealedAndItsAnswerComesBackOpen() throws Exception {
        server = TestSdk.startWithServer();
        server.setEncryption(KEY, SALT);
        encryptFor(server.baseUrl());
        // The sealed gameId is 2002. The outer one is the SDK's own game id.
        JSONObject answer = (JSONObject) TestSdk.post("gameButton/buttonList", params("gameId", "2002"));

        // The server routed on the sealed gameId 2002, not on the outer 1001.
        assertEquals("9", answer.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("id"));
        Map<String, String> sent = server.received("gameButton/buttonList").get(0);
        // Sorting the keys in a TreeSet makes the comparison independent of map order.
        assertEquals("[apiSecretVersion, gameId, packageName, params]", new TreeSet<>(sent.keySet()).toString());
        assertEquals(TestSdk.GAME_ID, sent.get("gameId"));
        assertEquals("2.0", sent.get("apiSecretVersion"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get("packageName"));

        TestSdk.post("google_play/callback", params("orderId", "o-17", "amount", "5"));
        Map<String, String> callback = server.received("google_play/callback").get(0);
        assertEquals("o-17", callback.get("orderId"));
        assertNull(callback.get("amount"));
    }

    @Test
    public void gameButtonsBeforeARoleReachTheGameWithEncryptionOn() throws Exception {
        server = TestSdk.startWithServer();
        server.setEncryption(KEY, SALT);
        encryptFor(server.baseUrl());
        // With no role id set, the button list is still fetched and handed to the game through the
        // encrypted path.
        UserInfo2.getInstance().setRoleId(null);
        List<String> got = new ArrayList<>();
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON,
                (CallbackHandler) (code, result) -> got.add(code + " " + result.get("list")));

        GameButtonManager.getInstance().dispatchGameButtonList(RuntimeEnvironment.getApplication());
        // The callback fires in the background. It is removed afterwards so later code in the
        // process does not feed this list.
        TestSdk.idleUntil(() -> !got.isEmpty());
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.GAME_BUTTON);

        // got holds "code list". substring(2) drops a one-digit code and the space, so "1 [..]"
        // leaves the JSON array, here of two buttons.
        assertEquals(2, new JSONArray(got.get(0).substring(2)).length());
        assertTrue(server.received("gameButton/buttonList").get(0).containsKey("params"));
    }

    @Test
    public void paramsGoPlainToABaseUrlThatIsNotListed() throws Exception {
        server = TestSdk.startWithServer();
        // Port 1 never matches the server's base URL, so nothing is sealed.
        encryptFor("http://127.0.0.1:1");

        TestSdk.post("gameButton/buttonList", params("gameId", "2002"));

        Map<String, String> sent = server.received("gameButton/buttonList").get(0);
        assertEquals("2002", sent.get("gameId"));
        assertFalse(sent.containsKey("params"));
    }

    @Test
    public void theSignCoversTheSortedEncodedParamsWithoutExcludedKeys() throws Exception {
        TestSdk.start();
        encryptFor("http://sdk.test");
        // The names are separated by a comma and a space. Both are left out of the sign and out of
        // the sealed payload.
        TestSdk.setMeta("RiverSDK.EncryptExcludedParams", "token, debug");
        Map<String, String> params = params("b", "2 x", "a", "1&", "token", "t", "debug", "1");

        // encrypt also writes paramSign into the map it is given, as the assertion on params
        // shows.
        Map<String, String> sent = new DefaultEncryptService().encrypt("http://sdk.test", "http", "p", "POST", params);

        // Worked example: the keys sorted are a and b. The values are URL-encoded, so "1&" becomes
        // "1%26" and "2 x" becomes "2+x". They are joined as "a=1%26&b=2+x", the salt is appended,
        // and the result is hashed with MD5.
        String sign = MD5Util.md5("a=1%26&b=2+x" + SALT);
        assertEquals(sign, params.get("paramSign"));
        assertFalse(sent.containsKey("token"));
        String open = new DefaultDecryptService().decrypt("http://sdk.test", "http", "p", "POST",
                new JSONObject().put("params", sent.get("params")).toString());
        JSONObject opened = new JSONObject(open);
        // The opened payload has a, b and paramSign, which is 3 entries, and none of the excluded
        // keys.
        assertEquals(3, opened.length());
        assertEquals("1&", opened.getString("a"));
        assertEquals("2 x", opened.getString("b"));
        assertEquals(sign, opened.getString("paramSign"));
    }

    /**
     * The arguments alternate key and value. An odd count reads past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }
}
