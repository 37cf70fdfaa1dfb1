/*
 * Contract for decrypting a response body, given the request's base URL, schema, path and method.
 */
package com.lanrato.riversdk.crypto;

public interface DecryptService {


    /**
     * 解密
     *
     * @param sourceString 原始加密字符串
     * @return 解密后的字符串, 无需解密或解密失败时返回sourceString.
     */
    String decrypt(String baseUrl, String schema, String path, String method, String sourceString);
}
