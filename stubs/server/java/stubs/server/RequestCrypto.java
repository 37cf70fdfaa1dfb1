// Part of the stand-in for the SDK's game server: its side of the request encryption.
package stubs.server;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the library's request encryption (apiSecretVersion 2.0): "params" is the
 * Base64 of AES/CBC/PKCS5 (IV in front) of the JSON of the request's fields, among them paramSign,
 * the MD5 of the other fields as sorted "key=urlencoded(value)" joined by '&' plus the sign salt.
 * Answers go back as {"params": the same encryption of the answer}.
 */
final class RequestCrypto {

    private final SecretKeySpec key;
    private final String salt;

    RequestCrypto(String key, String salt) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        this.salt = salt;
    }

    /**
     * @return the request's own fields; throws when its paramSign doesn't match them
     */
    Map<String, String> open(Map<String, String> request) throws Exception {
        byte[] sealed = Base64.getDecoder().decode(request.get("params"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(sealed, 0, 16));
        JSONObject json = new JSONObject(new String(cipher.doFinal(sealed, 16, sealed.length - 16), StandardCharsets.UTF_8));
        TreeMap<String, String> fields = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            fields.put(name, json.getString(name));
        }
        String sign = fields.remove("paramSign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        if (!md5(text.append(salt).toString()).equals(sign)) {
            throw new SecurityException("paramSign does not match");
        }
        return fields;
    }

    String seal(String answer) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(answer.getBytes(StandardCharsets.UTF_8));
        byte[] sealed = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, sealed, 16, body.length);
        return new JSONObject().put("params", Base64.getEncoder().encodeToString(sealed)).toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
