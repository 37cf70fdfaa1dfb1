package com.lanrato.riversdk.publish;

import android.os.Bundle;

import java.util.Map;

/**
 * @desc : Bundle消息发布器
 */
public class BundlePublisher extends TopicPublisher<Bundle> {
    /**
     * volatile makes double-checked locking publish a fully constructed instance.
     */
    private static volatile BundlePublisher instance = null;

    private BundlePublisher() {
        super();
    }

    public static BundlePublisher getInstance() {
        if (instance == null) {
            synchronized (BundlePublisher.class) {
                if (instance == null) {
                    instance = new BundlePublisher();
                }
            }
        }
        return instance;
    }

    /**
     * 发送消息到订阅监听器
     */
    public synchronized void publish(Bundle data) {
        // The base publish drops values unless the publisher is closed. Closing first lets this
        // call deliver; each publish here is synchronized, so no other one reopens the publisher
        // in between.
        close();
        super.publish(data);
    }

    public synchronized void publish(Map<String, String> data) {
        close();
        super.publish(toBundle(data));
    }

    public synchronized void publish(int topic, Bundle value) {
        close();
        super.publish(topic, value);
    }

    public synchronized void publish(int topic, Map<String, String> data) {
        close();
        super.publish(topic, toBundle(data));
    }

    private Bundle toBundle(Map<String, String> data) {
        if (data == null || data.size() == 0) {
            // A null or empty map yields the shared Bundle.EMPTY, which subscribers must not
            // modify.
            return Bundle.EMPTY;
        }

        Bundle bundle = new Bundle();
        for (String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }
        return bundle;
    }
}
