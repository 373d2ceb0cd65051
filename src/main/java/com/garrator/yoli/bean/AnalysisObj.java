package com.garrator.yoli.bean;

/**
 * One analysis row of a report score: a label (type), the result text and code, a suggestion and
 * the score effect.
 */
public class AnalysisObj extends BaseBean {
    private String type;
    private String resultText;
    private int resultCode;
    private String suggestion;
    private int scoreEffect;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getResultText() {
        return resultText;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public int getScoreEffect() {
        return scoreEffect;
    }

}
