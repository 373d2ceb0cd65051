/*
 * Holds four analysis texts as public strings, with getters, setters and a toString over the same
 * fields.
 */
package com.garrator.yoli.bean;

public class AnalysisBean extends BaseBean {
    public String slepMinAnalysis;
    public String slepOstMntAnalysis;
    public String latnMinAnalysis;
    public String slepScoreAnalysis;

    public String getLatnMinAnalysis() {
        return latnMinAnalysis;
    }

    public String getSlepMinAnalysis() {
        return slepMinAnalysis;
    }

    public String getSlepOstMntAnalysis() {
        return slepOstMntAnalysis;
    }

    public String getSlepScoreAnalysis() {
        return slepScoreAnalysis;
    }

    /**
     * Each setter writes only the field in its own name, whatever its parameter is called.
     */
    public void setLatnMinAnalysis(String eAges) {
        latnMinAnalysis = eAges;
    }

    public void setSlepMinAnalysis(String eHeight) {
        slepMinAnalysis = eHeight;
    }

    public void setSlepOstMntAnalysis(String eTypes) {
        slepOstMntAnalysis = eTypes;
    }

    public void setSlepScoreAnalysis(String eWeight) {
        slepScoreAnalysis = eWeight;
    }

    @Override
    public String toString() {
        return "AnalysisBean{" +
                "slepMinAnalysis='" + slepMinAnalysis + '\'' +
                ", slepOstMntAnalysis='" + slepOstMntAnalysis + '\'' +
                ", latnMinAnalysis='" + latnMinAnalysis + '\'' +
                ", slepScoreAnalysis='" + slepScoreAnalysis + '\'' +
                '}';
    }
}
