/*
 * Draws one caption and one horizontal progress bar per reward tier, but only when setProgress is
 * called; the constructor leaves the list empty.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.riversdk.model.SocialRewardItem;

import java.util.List;

/**
 * The reward tiers, each with its progress: the accepted invites against the number it needs.
 */
public class RewardCenterView extends SocialContentView {

    /**
     * Fixed at construction, so a different count needs a new view.
     */
    private final int mAcceptNum;
    private final List<SocialRewardItem> mItems;

    /**
     * @param items read again by each setProgress, so the caller may refill it
     */
    public RewardCenterView(Activity context, int acceptNum, List<SocialRewardItem> items) {
        super(context);
        mAcceptNum = acceptNum;
        mItems = items;
    }

    public void setProgress() {
        mList.removeAllViews();
        for (SocialRewardItem item : mItems) {
            // Capped at the tier's need so the caption and the bar never go past full: 7 accepted
            // against a need of 5 shows 5 of 5, and 3 against 5 shows 3 of 5.
            int done = Math.min(mAcceptNum, item.getNeed());
            TextView name = new TextView(getContext());
            name.setText(String.format(getString("i1_sdk_fb_social_reward_progress"), item.getName(), done, item.getNeed()));
            // No bottom padding, so the bar sits right under its caption.
            name.setPadding(dp(8), dp(8), dp(8), 0);
            mList.addView(name);
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(item.getNeed());
            bar.setProgress(done);
            bar.setPadding(dp(8), 0, dp(8), 0);
            mList.addView(bar);
        }
    }
}
