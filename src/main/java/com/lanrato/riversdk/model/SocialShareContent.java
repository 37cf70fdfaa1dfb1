/*
 * A read-only holder. The presenter posts the link with the text, or joins them as text, a space,
 * then link for Line.
 */
package com.lanrato.riversdk.model;

/**
 * What a share to one network posts: a text and the link it points to.
 */
public class SocialShareContent {

    private String text;
    private String link;

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }
}
