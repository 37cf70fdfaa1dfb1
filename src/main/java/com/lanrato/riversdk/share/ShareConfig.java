package com.lanrato.riversdk.share;

import com.lanrato.riversdk.core.share.SocialType;

/**
 * 分享sdk配置接口
 */
public interface ShareConfig {

    /**
     * 对对应的社交类型是否支持
     * @return true 支持  false 不支持
     */
    boolean isSupported(SocialType type);

    /**
     * look up app host
     */
    String getAppHost();

    /**
     * get secret key
     */
    String getSecretKey();
}
