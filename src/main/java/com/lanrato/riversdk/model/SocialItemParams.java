/*
 * Describes one row of the social side list by resource names, not ids. Tag, icon and title are
 * fixed at construction, and only the red-point flag can change later.
 */
package com.lanrato.riversdk.model;

/**
 * One row of the social screen's side list: its tag and the names of its icon drawable and title
 * string.
 */
public class SocialItemParams {

    private final String tag;
    private final String iconName;
    private final String titleName;
    /**
     * Starts false until setShowRedPoint turns it on.
     */
    private boolean showRedPoint;

    public SocialItemParams(String tag, String iconName, String titleName) {
        this.tag = tag;
        this.iconName = iconName;
        this.titleName = titleName;
    }

    public String getTag() {
        return tag;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTitleName() {
        return titleName;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
