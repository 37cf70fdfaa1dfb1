/*
 * A plain holder for one friend on the social screen. FacebookSocialPresenter fills its id, name
 * and avatar from the network's person; color is left alone there.
 */
package com.lanrato.riversdk.model;

/**
 * A friend on the social network. The avatar is an image URL or "drawable://" + a drawable id;
 * the color is the gift state the server gives the friend (see PresentView).
 */
public class SocialFriend {

    private String id;
    private String name;
    private String avatar;
    /**
     * Stays 0 unless setColor is called.
     */
    private int color;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
