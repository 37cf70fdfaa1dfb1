/*
 * Shows friends by gift state and turns the two flags of updateData into which rows and buttons
 * are active. The constructor draws with both flags 0, so nothing is usable until the caller
 * passes 1. Each updateData rebuilds the rows and also the list of friends with a gift waiting,
 * which the receive button reports.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.model.SocialFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends' gifts. A friend's color is its gift state: COLOR_CAN_SEND rows can be checked and
 * sent a gift, COLOR_SENT rows got one, COLOR_RECEIVE rows have a gift waiting. Send hands on the
 * checked friends, receive the friends with a gift waiting.
 */
public class PresentView extends SocialContentView {

    public static final int COLOR_CAN_SEND = 0;
    public static final int COLOR_SENT = 1;
    public static final int COLOR_RECEIVE = 2;

    public interface OnPresentListener {
        void onPresent(List<String> fbids);

        void onReceive(List<String> receiveIds);
    }

    private final Button mSendButton;
    private final Button mReceiveButton;
    /**
     * Refilled on every updateData, so it holds only friends of the latest list whose color is
     * COLOR_RECEIVE.
     */
    private final List<String> mReceiveIds = new ArrayList<>();

    public PresentView(Activity context, List<SocialFriend> friends, final OnPresentListener listener) {
        super(context);
        mSendButton = addButton("i1_sdk_fb_social_send", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPresent(getCheckedIds());
            }
        });
        mReceiveButton = addButton("i1_sdk_fb_social_receive", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands on a copy, so a later updateData that clears the list does not change what
                // the listener got.
                listener.onReceive(new ArrayList<>(mReceiveIds));
            }
        });
        updateData(0, 0, friends);
    }

    /**
     * @param canReceive 1 when a gift waits, which enables receive
     * @param canSend    1 when gifts can be sent, which enables send
     */
    public void updateData(int canReceive, int canSend, List<SocialFriend> friends) {
        mList.removeAllViews();
        mReceiveIds.clear();
        for (SocialFriend friend : friends) {
            String label = friend.getName();
            if (friend.getColor() == COLOR_SENT) {
                label = String.format(getString("i1_sdk_fb_social_gift_sent"), label);
            } else if (friend.getColor() == COLOR_RECEIVE) {
                label = String.format(getString("i1_sdk_fb_social_gift_waiting"), label);
                mReceiveIds.add(friend.getId());
            }
            // A row is checkable only when sending is on and the friend can still get a gift. With
            // canSend 1, a COLOR_SENT friend shows a disabled box; with canSend 0 every box is
            // disabled. Any other color value shows the plain name, disabled.
            addFriendRow(friend, label, canSend == 1 && friend.getColor() == COLOR_CAN_SEND);
        }
        mSendButton.setEnabled(canSend == 1);
        mReceiveButton.setEnabled(canReceive == 1);
    }
}
