/*
 * Holds one server answer that carries the game's buttons, and judges whether that answer can be
 * used.
 */
package com.lanrato.riversdk.global.gamebtn.model;

/**
 * The game's buttons, as gameButton/buttonList answers them and as the stage's "gameButton"
 * object carries them.
 */
public class GameButtonConfig {

    private int result;
    private GameButtonList data;

    public GameButtonList getData() {
        return data;
    }

    /**
     * There is at least one button.
     */
    public boolean isDataValid() {
        return data != null && data.getList() != null && !data.getList().isEmpty();
    }

    /**
     * Usable only when the result is exactly 1 and the button list is non-null and non-empty, so
     * an empty list fails even with result 1.
     */
    public boolean isValid() {
        return result == 1 && isDataValid();
    }
}
