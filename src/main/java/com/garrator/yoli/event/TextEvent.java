/*
 * Event carrying a text string, which stays null until setText is called.
 */
package com.garrator.yoli.event;

public class TextEvent extends Event {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
