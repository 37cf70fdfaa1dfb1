/*
 * Read-only view of the dialog content: which event, and with what least value, brings the dialog
 * up. A nested ShowInfo carries the title, body and store link the dialog displays. Only getters
 * exist, so the values come in with the parsed config.
 */
package com.lanrato.riversdk.core.review;

/**
 * The event that brings up the rating dialog and what the dialog shows.
 */
public class ReviewContent {

    private String eventName;

    /**
     * An integer, the least value of the event; empty for any value.
     */
    private String eventValue;
    /**
     * The dialog's texts and link; GameReviewDialog reads its title, content and url.
     */
    private ShowInfo showInfo;

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public ShowInfo getShowInfo() {
        return showInfo;
    }

    /**
     * The dialog's text, and the store page its rate button opens.
     */
    public static class ShowInfo {

        private String title;
        private String content;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
