/*
 * Base for the social screen's pages: builds a vertical layout with a scrolling row list over a
 * centered button bar, and gives subclasses helpers for buttons, friend rows, strings and dp
 * sizes. Subclasses fill mList. Friend rows carry their id in the check box tag, which
 * getCheckedIds later reads back to report the choice.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.model.SocialFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of the social screen's content area: a scrolling list of rows over a bar of buttons.
 * Friend rows show the avatar and a check box named by the friend, tagged with the friend's id.
 */
abstract class SocialContentView extends LinearLayout {

    protected final LinearLayout mList;
    private final LinearLayout mButtonBar;

    SocialContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        mList = new LinearLayout(context);
        mList.setOrientation(VERTICAL);
        scrollView.addView(mList);
        // Height 0 with weight 1 makes the list take all the height the button bar leaves, so the
        // buttons stay visible however long the list grows.
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mButtonBar = new LinearLayout(context);
        mButtonBar.setGravity(Gravity.CENTER);
        addView(mButtonBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected int dp(int value) {
        // Truncates toward zero: at density 1.5, dp(8) is 12 and dp(3) is 4.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    protected String getString(String name) {
        // Resources are looked up by name, not by generated id.
        return ResourceUtils.getString(getContext(), name);
    }

    protected Button addButton(String textName, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(getString(textName));
        button.setOnClickListener(listener);
        // Buttons line up left to right in the order they are added.
        mButtonBar.addView(button);
        return button;
    }

    /**
     * @param label     the check box's text
     * @param checkable false shows the box disabled
     */
    protected void addFriendRow(SocialFriend friend, String label, boolean checkable) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(8), dp(4), dp(8), dp(4));
        ImageView avatar = new ImageView(getContext());
        // The friend's avatar is handed to the shared ImageLoader to show in this view.
        ImageLoader.getInstance(getContext()).displayImage(friend.getAvatar(), avatar);
        row.addView(avatar, new LayoutParams(dp(40), dp(40)));
        CheckBox checkBox = new CheckBox(getContext());
        // The id rides on the box itself, so getCheckedIds needs no separate map from rows to
        // friends.
        checkBox.setTag(friend.getId());
        checkBox.setText(label);
        checkBox.setEnabled(checkable);
        row.addView(checkBox);
        mList.addView(row);
    }

    /**
     * The ids of the checked friend rows, in list order.
     */
    protected List<String> getCheckedIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            // Relies on the addFriendRow layout: each child of mList is a LinearLayout row whose
            // second child, after the avatar, is the check box.
            View box = ((LinearLayout) mList.getChildAt(i)).getChildAt(1);
            if (box instanceof CheckBox && ((CheckBox) box).isChecked()) {
                // New boxes start unchecked, and a disabled one cannot be toggled by the user, so
                // only checkable rows end up here.
                ids.add((String) box.getTag());
            }
        }
        return ids;
    }
}
