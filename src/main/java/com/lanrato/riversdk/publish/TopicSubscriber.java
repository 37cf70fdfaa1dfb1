/*
 * Callback that a TopicPublisher invokes with itself and each published value.
 */
package com.lanrato.riversdk.publish;

/**
 * @desc : 通用泛型监听器
 */
interface TopicSubscriber<T> {
    void onPublish(TopicPublisher<T> publisher, T value);
}
