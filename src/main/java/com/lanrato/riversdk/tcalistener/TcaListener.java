/*
 * Callbacks the game gets for a tracked event: nothing matched it, a trigger fired, or a trigger
 * was stopped.
 */
package com.lanrato.riversdk.tcalistener;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * The game's listener of a tracked event.
 */
public interface TcaListener {

    /**
     * No trigger took the event.
     */
    void onEventUnhandled(String showPage, String eventName, String showType);

    void onTriggered(Trigger trigger);

    void onInterrupted(Trigger trigger);
}
