package com.lanrato.riversdk.publish;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BundlePublisherTest {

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
    public void baseTopicPublisherDeliversOnlyAfterClose() {
        TopicPublisher<Bundle> publisher = new TopicPublisher<>();
        Recorder all = new Recorder(-1);
        publisher.subscribe(all);

        publisher.publish(new Bundle());
        assertTrue(all.got.isEmpty());

        publisher.close();
        publisher.publish(new Bundle());
        publisher.publish(new Bundle());
        assertEquals(1, all.got.size());
    }
}
