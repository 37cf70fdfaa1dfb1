/*
 * Lists friends for inviting and keeps a set of invited ids that outlives list changes. updateData
 * swaps the friend list and update adds invited ids; both redraw every row through showFriends.
 * Redrawing drops any check marks the user had set.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.model.SocialFriend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The invitable friends, each with a check box; the invite button hands on the checked ones.
 * Friends already invited stay listed, marked and no longer checkable.
 */
public class InviteFriendView extends SocialContentView {

    public interface OnInviteListener {
        /**
         * @param friendList the checked friends' ids; empty when none is checked
         */
        void onInvite(List<String> friendList);
    }

    private List<SocialFriend> mFriends = new ArrayList<>();
    /**
     * Not cleared by updateData, so a friend invited earlier stays marked when a new list arrives;
     * adding an id twice changes nothing.
     */
    private final Set<String> mInvitedIds = new HashSet<>();

    public InviteFriendView(Activity context, List<SocialFriend> friends, final OnInviteListener listener) {
        super(context);
        addButton("i1_sdk_fb_social_invite", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onInvite(getCheckedIds());
            }
        });
        updateData(friends);
    }

    public void updateData(List<SocialFriend> friends) {
        // Copied, so later changes to the caller's list do not show until the next updateData.
        mFriends = new ArrayList<>(friends);
        showFriends();
    }

    /**
     * Marks the friends just invited.
     */
    public void update(List<String> invitedIds) {
        mInvitedIds.addAll(invitedIds);
        showFriends();
    }

    private void showFriends() {
        mList.removeAllViews();
        for (SocialFriend friend : mFriends) {
            boolean invited = mInvitedIds.contains(friend.getId());
            // An invited friend gets the invited text with the name formatted in, and a disabled
            // box so it cannot be chosen again.
            String label = invited ? String.format(getString("i1_sdk_fb_social_invited"), friend.getName()) : friend.getName();
            addFriendRow(friend, label, !invited);
        }
    }
}
