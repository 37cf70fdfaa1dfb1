/*
 * Adds one more event to the resupply outcome callbacks, so a single object hears success,
 * failure, cancel and the contact request.
 */
package com.lanrato.riversdk.y;

/**
 * The outcome of a resupply the user started; onContactService runs when the user asks for
 * customer service after a failed delivery.
 */
public interface ContactServiceAction<T> extends ResupplyCallback<T> {

    void onContactService();
}
