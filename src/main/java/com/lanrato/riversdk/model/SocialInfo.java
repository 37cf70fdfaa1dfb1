/*
 * Carries the social screen's server state, mapped from JSON by Gson through the SerializedName
 * keys. Only the two share statuses have setters, so they can be advanced locally after parsing.
 * Every other field keeps what the answer held, or 0 or null when its key was absent.
 */
package com.lanrato.riversdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The social screen's state from the server. A share status is 0 (not shared), 1 (shared, reward
 * waiting) or 2 (reward claimed).
 */
public class SocialInfo {

    /**
     * Gson matches each field to the key in its annotation, not to the field's name. Renaming the
     * field keeps parsing intact; changing the annotation's key does not.
     */
    @SerializedName("accept_num")
    private int acceptNum;
    @SerializedName("facebook_share_status")
    private int facebookShareStatus;
    @SerializedName("line_share_status")
    private int lineShareStatus;
    @SerializedName("like_url")
    private String likeUrl;
    @SerializedName("invite_title")
    private String inviteTitle;
    @SerializedName("invite_message")
    private String inviteMessage;
    @SerializedName("question_title")
    private String questionTitle;
    @SerializedName("question_content")
    private String questionContent;

    /**
     * The number of invited friends who accepted.
     */
    public int getAcceptNum() {
        return acceptNum;
    }

    public int getFacebookShareStatus() {
        return facebookShareStatus;
    }

    public void setFacebookShareStatus(int facebookShareStatus) {
        this.facebookShareStatus = facebookShareStatus;
    }

    public int getLineShareStatus() {
        return lineShareStatus;
    }

    public void setLineShareStatus(int lineShareStatus) {
        this.lineShareStatus = lineShareStatus;
    }

    public String getLikeUrl() {
        return likeUrl;
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionContent() {
        return questionContent;
    }
}
