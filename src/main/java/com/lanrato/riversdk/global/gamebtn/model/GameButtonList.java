/*
 * Wraps the button list that a GameButtonConfig's data carries; each button holds an id, a name
 * and a url, and only the url can be replaced after it is filled.
 */
package com.lanrato.riversdk.global.gamebtn.model;

import java.util.List;

/**
 * The "data" of a GameButtonConfig.
 */
public class GameButtonList {

    /**
     * Null when the answer had no list, a case GameButtonConfig.isDataValid checks before anything
     * reads it.
     */
    private List<GameButton> list;

    public List<GameButton> getList() {
        return list;
    }

    /**
     * One button as the game shows it: its id, its name and the link it opens.
     */
    public static class GameButton {

        private String id;
        private String name;
        private String url;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
