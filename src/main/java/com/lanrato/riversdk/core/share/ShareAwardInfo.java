/*
 * Immutable value passed to ShareManager.share and on to the chosen handler: the shared title and
 * link plus the id of the award the share earns, all fixed at construction.
 */
package com.lanrato.riversdk.core.share;

/**
 * What a game shares (a title and a link) and the award the share earns.
 */
public class ShareAwardInfo {

    private final String title;
    private final String link;
    private final String awardId;

    public ShareAwardInfo(String title, String link, String awardId) {
        this.title = title;
        this.link = link;
        this.awardId = awardId;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getAwardId() {
        return awardId;
    }
}
