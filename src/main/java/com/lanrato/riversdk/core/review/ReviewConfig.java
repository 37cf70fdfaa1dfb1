/*
 * Plain holder of the parsed rating-dialog config. isValid needs only the content object. isTca is
 * true for triggerMode 1 alone, so 0 (the default) or any other value gives false.
 */
package com.lanrato.riversdk.core.review;

/**
 * The rating dialog's config, as the stage's "appScore" object carries it.
 */
public class ReviewConfig {

    private ReviewContent data;

    /**
     * 1 when it came with the stage's "tca" object: a trigger then shows the dialog.
     */
    private int triggerMode;

    public ReviewContent getData() {
        return data;
    }

    public boolean isValid() {
        return data != null;
    }

    public boolean isTca() {
        return triggerMode == 1;
    }
}
