/*
 * Keeps a copy of the items, one row view per item at the same index, and the selected tag. update
 * rebuilds all rows and reapplies the selected tag, so the highlight survives new data while an
 * item with that tag remains. Clicking a row first selects its tag, then tells the optional
 * callback.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.model.SocialItemParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The social screen's side list: one row per item, with its icon, its title and, when asked, a
 * red point. Each row is tagged with its item's tag. A click selects the row and reports it.
 */
public class SocialItemListView extends LinearLayout {

    public interface OnItemClickCallback {
        void onItemClick(int position, String tag);
    }

    private List<SocialItemParams> mItems = new ArrayList<>();
    private OnItemClickCallback mCallback;
    /**
     * Null until a row is clicked or selectItem is called; while it is null no row is highlighted.
     */
    private String mSelectedTag;

    public SocialItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void init(List<SocialItemParams> items) {
        // Same as update; before any selection it draws every row unselected.
        update(items);
    }

    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mCallback = callback;
    }

    /**
     * Shows the items again, keeping the selection.
     */
    public void update(List<SocialItemParams> items) {
        // Copied so that the index lookup in selectItem always matches the rows just built.
        mItems = new ArrayList<>(items);
        removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            addView(createRow(i, mItems.get(i)));
        }
        selectItem(mSelectedTag);
    }

    /**
     * Highlights the row of the tag.
     */
    public void selectItem(String tag) {
        mSelectedTag = tag;
        for (int i = 0; i < getChildCount(); i++) {
            // Matches by position: child i is the row for item i, which update keeps true. A null
            // tag, or a tag no item has, leaves every row unselected.
            getChildAt(i).setSelected(mItems.get(i).getTag().equals(tag));
        }
    }

    private View createRow(final int position, final SocialItemParams item) {
        Context context = getContext();
        // 8 dp in pixels, truncated, and it sizes the rest of the row: at density 2 the padding is
        // 16 px, the icon 48 px and the red point 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setTag(item.getTag());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setBackgroundResource(ResourceUtils.getDrawableId(context, "i1_sdk_fb_social_item_bg"));

        ImageView icon = new ImageView(context);
        // Icon and title are resource names on the item, resolved when the row is built.
        icon.setImageResource(ResourceUtils.getDrawableId(context, item.getIconName()));
        row.addView(icon, new LayoutParams(3 * padding, 3 * padding));

        TextView title = new TextView(context);
        title.setText(ResourceUtils.getString(context, item.getTitleName()));
        title.setPadding(padding, 0, padding, 0);
        row.addView(title);

        View redPoint = new View(context);
        redPoint.setBackgroundResource(ResourceUtils.getDrawableId(context, "i1_sdk_fb_social_red_point"));
        // GONE rather than INVISIBLE, so a row without a red point saves its space.
        redPoint.setVisibility(item.isShowRedPoint() ? VISIBLE : GONE);
        row.addView(redPoint, new LayoutParams(padding, padding));

        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting before the callback means the callback already sees the new highlight;
                // position is the index at build time, which stays valid because update rebuilds
                // every row.
                selectItem(item.getTag());
                // A missing callback is allowed, and the click still selects.
                if (mCallback != null) {
                    mCallback.onItemClick(position, item.getTag());
                }
            }
        });
        return row;
    }
}
