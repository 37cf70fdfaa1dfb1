/*
 * Rebuilds a plain text list of reward records on every updateData.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.widget.TextView;

import com.lanrato.riversdk.model.SocialRewardRecord;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The rewards the user got, each with its date.
 */
public class MyRewardView extends SocialContentView {

    public MyRewardView(Activity context, List<SocialRewardRecord> records) {
        super(context);
        updateData(records);
    }

    public void updateData(List<SocialRewardRecord> records) {
        mList.removeAllViews();
        // An empty list shows one placeholder row, and the loop then adds nothing.
        if (records.isEmpty()) {
            addRow(getString("i1_sdk_fb_social_no_reward"));
        }
        // Date only, in the device's default locale.
        DateFormat format = DateFormat.getDateInstance();
        for (SocialRewardRecord record : records) {
            // getTime is taken as seconds and multiplied to the milliseconds Date expects, e.g.
            // 1000 becomes 1000000 ms.
            addRow(record.getName() + "  " + format.format(new Date(record.getTime() * 1000)));
        }
    }

    private void addRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setPadding(dp(8), dp(8), dp(8), dp(8));
        mList.addView(row);
    }
}
