// Stand-in for Umeng share/login (com.umeng.socialize, not served): a plain sign-in/share service stand-in with only the members this app calls.
package com.umeng.socialize.shareboard;

/**
 * Texts of the share board.
 */
public class ShareBoardConfig {
    private String titleText;
    private String cancelButtonText;

    public ShareBoardConfig setTitleText(String text) {
        titleText = text;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String text) {
        cancelButtonText = text;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }
}
