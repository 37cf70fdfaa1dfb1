/*
 * Immutable bundle handed to GameReviewDialog: the ShowInfo it renders, and the event name and
 * value it passes on to the show report. All fields are final and set once in the constructor.
 */
package com.lanrato.riversdk.core.review.view;

import com.lanrato.riversdk.core.review.ReviewContent;

/**
 * What a GameReviewDialog shows and reports.
 */
public class DialogParams {

    private final ReviewContent.ShowInfo showInfo;
    /**
     * The event name and value travel with the dialog so that show() can report which event
     * brought it up.
     */
    private final String eventName;
    private final String eventValue;

    /**
     * @param content  the config the dialog belongs to; the dialog shows its showInfo
     * @param showInfo the dialog's text and link
     */
    public DialogParams(ReviewContent content, ReviewContent.ShowInfo showInfo, String eventName, String eventValue) {
        this.showInfo = showInfo;
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public ReviewContent.ShowInfo getShowInfo() {
        return showInfo;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }
}
