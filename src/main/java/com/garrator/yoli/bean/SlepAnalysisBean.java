/*
 * Groups three analysis strings and one nested SlepScoreAnalysisObj, each behind a plain getter
 * and setter. The names latnMin and slepOstMnt also appear in the nested object, where they hold
 * AnalysisObj items instead of strings.
 */
package com.garrator.yoli.bean;

public class SlepAnalysisBean extends BaseBean {
    private String latnMinAnalysis;
    private String slepMinAnalysis;
    private String slepOstMntAnalysis;
    /**
     * getSlepScoreAnalysis returns this same instance, so changes a caller makes to its items stay
     * visible through this bean.
     */
    private SlepScoreAnalysisObj slepScoreAnalysis;

    public String getLatnMinAnalysis() {
        return latnMinAnalysis;
    }

    public String getSlepMinAnalysis() {
        return slepMinAnalysis;
    }

    public String getSlepOstMntAnalysis() {
        return slepOstMntAnalysis;
    }

    public SlepScoreAnalysisObj getSlepScoreAnalysis() {
        return slepScoreAnalysis;
    }

    public void setLatnMinAnalysis(String latnMinAnalysis) {
        this.latnMinAnalysis = latnMinAnalysis;
    }

    public void setSlepMinAnalysis(String slepMinAnalysis) {
        this.slepMinAnalysis = slepMinAnalysis;
    }

    public void setSlepOstMntAnalysis(String slepOstMntAnalysis) {
        this.slepOstMntAnalysis = slepOstMntAnalysis;
    }

    public void setSlepScoreAnalysis(SlepScoreAnalysisObj slepScoreAnalysis) {
        this.slepScoreAnalysis = slepScoreAnalysis;
    }
}
