/*
 * Tests BundlePublisher, a singleton that delivers Bundles to subscribers by integer topic, and
 * its base TopicPublisher. Subscribers are Recorder instances that keep every value they get.
 * Because the publisher is shared, each test removes the topics or subscribers it added. The cases
 * cover topic isolation, unsubscribing during delivery, concurrent publishing and the base class's
 * close behaviour.
 */
package com.lanrato.riversdk.publish;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BundlePublisherTest {

    /**
     * Keeps each delivered Bundle in order so tests can count and inspect them.
     */
    private static class Recorder extends BundleWrapper {
        final List<Bundle> got = new ArrayList<>();

        Recorder(int topic) {
            super(topic);
        }

        @Override
        public void onPublish(TopicPublisher<Bundle> publisher, Bundle value) {
            got.add(value);
        }
    }

    @Test
    public void eachTopicReachesOnlyItsSubscribers() {
        BundlePublisher publisher = BundlePublisher.getInstance();
        Recorder login = new Recorder(1);
        Recorder pay = new Recorder(2);
        publisher.subscribe(1, login);
        publisher.subscribe(2, pay);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("user", "alice");
            publisher.publish(1, bundle);
            // A Map published to a topic reaches subscribers as a Bundle, as the getString check
            // below shows.
            publisher.publish(2, Collections.singletonMap("order", "A1"));

            assertEquals(1, login.got.size());
            assertEquals("alice", login.got.get(0).getString("user"));
            assertEquals(1, pay.got.size());
            assertEquals("A1", pay.got.get(0).getString("order"));
        } finally {
            publisher.removeTopic(1);
            publisher.removeTopic(2);
        }
    }

    @Test
    public void aSubscriberThatUnsubscribesAllStillLetsTheOthersGetTheValue() {
        final BundlePublisher publisher = BundlePublisher.getInstance();
        Recorder first = new Recorder(-1);
        // This subscriber clears every subscription while a value is being delivered.
        Recorder last = new Recorder(-1) {
            @Override
            public void onPublish(TopicPublisher<Bundle> from, Bundle value) {
                super.onPublish(from, value);
                publisher.unsubscribeAll();
            }
        };
        publisher.subscribe(first);
        publisher.subscribe(last);

        publisher.publish(new Bundle());

        assertEquals(1, last.got.size());
        // first still gets the value, so delivery goes on to the subscribers present when publish
        // began; afterwards topic -1 has none.
        assertEquals(1, first.got.size());
        assertEquals(0, publisher.subscriberCount(-1));
    }

    @Test
    public void publishesFromTwoThreadsAllArrive() throws Exception {
        final BundlePublisher publisher = BundlePublisher.getInstance();
        final AtomicInteger got = new AtomicInteger();
        publisher.subscribe(3, (from, value) -> got.incrementAndGet());
        // The barrier releases both threads at once so their publishes overlap; 2 × 300000 gives
        // 600000, and any lost delivery shows as a lower count.
        final CyclicBarrier start = new CyclicBarrier(2);
        Callable<Void> publishing = () -> {
            start.await();
            for (int i = 0; i < 300000; i++) {
                publisher.publish(3, Bundle.EMPTY);
            }
            return null;
        };
        FutureTask<Void> other = new FutureTask<>(publishing);
        new Thread(other).start();
        publishing.call();
        // Waits at most 10 seconds for the other thread and rethrows anything it threw.
        other.get(10, TimeUnit.SECONDS);
        publisher.removeTopic(3);

        assertEquals(600000, got.get());
    }

    @Test
    public void baseTopicPublisherDeliversOnlyAfterClose() {
        TopicPublisher<Bundle> publisher = new TopicPublisher<>();
        Recorder all = new Recorder(-1);
        publisher.subscribe(all);

        // Before close the base publisher delivers nothing.
        publisher.publish(new Bundle());
        assertTrue(all.got.isEmpty());

        publisher.close();
        publisher.publish(new Bundle());
        publisher.publish(new Bundle());
        // After close two publishes still give one delivery.
        assertEquals(1, all.got.size());
    }
}
