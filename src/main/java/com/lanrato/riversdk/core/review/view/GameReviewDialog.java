/*
 * Builds the rating dialog from a DialogParams. The constructor looks up the layout and view ids
 * by resource name, fills in the title and body, and wires the two buttons. show() reports the
 * display through GameReviewManager once the window is up. The rate button hands the store URL to
 * the listener registered with GameReviewManager, when one is set.
 */
package com.lanrato.riversdk.core.review.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * The rating dialog: the configured title and text, a button that opens the store page through
 * the review dialog listener, and one that closes it. Showing it reports the event to the server.
 */
public class GameReviewDialog extends BaseDialog {

    private final Activity activity;
    private final DialogParams params;

    public GameReviewDialog(Activity activity, DialogParams params) {
        super(activity);
        this.activity = activity;
        this.params = params;
        // setContentView has to come before the findViewById calls below. The ids are resolved by
        // name, so the layout must contain riversdk_review_title, riversdk_review_content,
        // riversdk_review_rate and riversdk_review_later.
        setContentView(ResourceUtils.getLayoutId(activity, "riversdk_review_dialog"));
        ((TextView) findViewById(ResourceUtils.getResourceId(activity, "riversdk_review_title")))
                .setText(params.getShowInfo().getTitle());
        ((TextView) findViewById(ResourceUtils.getResourceId(activity, "riversdk_review_content")))
                .setText(params.getShowInfo().getContent());
        findViewById(ResourceUtils.getResourceId(activity, "riversdk_review_rate")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameReviewManager.ReviewDialogListener listener = GameReviewManager.getInstance().getReviewDialogListener();
                // With no listener registered, a rate tap opens nothing, yet the dialog still
                // closes below.
                if (listener != null) {
                    listener.openBrowserWithSession(GameReviewDialog.this.activity, GameReviewDialog.this.params.getShowInfo().getUrl());
                }
                dismiss();
            }
        });
        findViewById(ResourceUtils.getResourceId(activity, "riversdk_review_later")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The report follows super.show(), and every call to show sends one, so showing the same
        // dialog twice reports twice.
        GameReviewManager.getInstance().reportReviewDialogShow(activity, params.getEventName(), params.getEventValue());
    }
}
