/*
 * A DeliverTask that refuses retries; equals and hashCode are inherited, so it equals a plain
 * DeliverTask for the same order id.
 */
package com.lanrato.riversdk.b0;

import com.lanrato.riversdk.a0.ResupplyInfo;

/**
 * A delivery the user asked for: it is tried once, so its failure reaches the user at once.
 */
public class ResupplyDeliverTask extends DeliverTask {

    public ResupplyDeliverTask(String gpOrderId, ResupplyInfo resupplyInfo) {
        super(gpOrderId, resupplyInfo);
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
