/*
 * Asynchronous gate between a fired trigger and its action. An implementation answers later
 * through ContinueCallback, either letting the action run or stopping it with a message.
 */
package com.lanrato.riversdk.tcahandler;

import android.content.Context;

import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.tcaaction.TcaAction;
import com.lanrato.riversdk.tcalistener.ContinueCallback;

/**
 * Decides whether a trigger that is not green-channel may run its action. It calls exactly one of
 * the callback's methods.
 */
public interface TriggerHandler {

    void handle(Context context, Trigger trigger, TcaAction action, ContinueCallback callback);
}
