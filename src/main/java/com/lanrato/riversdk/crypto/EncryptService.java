package com.lanrato.riversdk.crypto;

import java.util.Map;

public interface EncryptService {

    /**
     * 加密接口
     *
     * @param originalParams 原始请求参数
     * @return 返回加密后的参数.
     */
    Map<String, String> encrypt(String baseUrl, String schema,String path, String method, Map<String, String> originalParams);


}
