package com.lanrato.riversdk.publish;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc : 通用泛型发布器
 */
public class TopicPublisher<T> {
    // 表示publish所有类型的topic
    private static final int ALL_TOPICS = -1;
    /**
     * Lists are keyed by topic. publish(topic, value) reaches only that topic's list, so
     * ALL_TOPICS subscribers do not get topic-specific values.
     */
    private final ConcurrentHashMap<Integer, List<TopicSubscriber<T>>> subscribers;
    private volatile boolean closed = false;

    public TopicPublisher() {
        subscribers = new ConcurrentHashMap<>();
    }

    /**
     * subscribe topic = ALL_TOPICS
     */
    public synchronized void subscribe(TopicSubscriber<T> subscriber) {
        subscribe(ALL_TOPICS, subscriber);
    }

    /**
     * unsubscribe topic = ALL_TOPICS
     */
    public synchronized void unsubscribe(TopicSubscriber<T> subscriber) {
        unsubscribe(ALL_TOPICS, subscriber);
    }

    /**
     * unSubscribe all subscriber
     */
    public synchronized void unsubscribeAll() {
        removeTopic(ALL_TOPICS);
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    protected synchronized void close() {
        this.closed = true;
    }

    protected synchronized void reopen() {
        this.closed = false;
    }

    /**
     * Null subscribers are ignored. A subscriber is added to a topic at most once.
     */
    public synchronized void subscribe(int topic, TopicSubscriber<T> subscriber) {
        if (subscriber == null) {
            return;
        }
        if (!subscribers.containsKey(topic)) {
            subscribers.put(topic, new ArrayList<TopicSubscriber<T>>());
        }
        List<TopicSubscriber<T>> subs = subscribers.get(topic);
        if (!subs.contains(subscriber)) {
            subs.add(subscriber);
        }
    }

    public synchronized void unsubscribe(int topic, TopicSubscriber<T> subscriber) {
        if (subscriber == null) {
            return;
        }
        if (!subscribers.containsKey(topic)) {
            return;
        }
        List<TopicSubscriber<T>> subs = subscribers.get(topic);
        subs.remove(subscriber);
    }

    /**
     * 反订阅所有的发布器 并且从发布器的列表删除指定topic
     */
    public synchronized void removeTopic(int topic) {
        if (!subscribers.containsKey(topic)) {
            return;
        }
        // The removed list is also cleared; a publish already under way calls its own copy.
        List<TopicSubscriber<T>> subs = subscribers.remove(topic);
        subs.clear();
    }

    public void publish(T value) {
        publish(ALL_TOPICS, value);
    }

    /**
     * The value is delivered only if the publisher is closed when the call starts. The call
     * reopens it, so each close() admits one publish.
     */
    public void publish(int topic, T value) {
        List<TopicSubscriber<T>> snapshot = null;
        synchronized (this) {
            if (!isClosed()) {
                return;
            }
            // A copy of the list is taken under the lock and subscribers are called outside it, so
            // they may subscribe or unsubscribe while it is walked.
            snapshot = subscribers.containsKey(topic) ? new ArrayList<>(subscribers.get(topic)) : null;
            reopen();
        }
        if (snapshot == null || snapshot.size() == 0) { // nothing to call
            return;
        }
        // push notifications to the end of the list so that if a consumer
        // removes a subscriber, indexes are maintained
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            snapshot.get(i).onPublish(this, value);
        }
    }

    /**
     * 清除掉所有订阅器
     */
    public synchronized void clear() {
        // Each list is cleared before the map.
        if (subscribers.size() == 0) {
            return;
        }
        for (int key : subscribers.keySet()) {
            subscribers.get(key).clear();
        }
        subscribers.clear();
    }

    /**
     * @return the number of subscribers
     */
    public synchronized int subscriberCount(int topic) {
        if (!subscribers.containsKey(topic)) {
            return 0;
        }
        return subscribers.get(topic).size();
    }
}
