/*
 * Bundles eight AnalysisObj items behind plain accessors that return the stored instances.
 * AnalysisReportActivity.bindReport rewrites each item's type into a "label:value" string. It then
 * appends all eight to its list in this order: slepMin, slepOstMnt, latnMin, awakOffBTims,
 * slepEffic, deepSPrct, remSPrct, ahi. Because the getters return the same objects, those
 * rewritten labels stay on the objects held here.
 */
package com.garrator.yoli.bean;

public class SlepScoreAnalysisObj extends BaseBean {
    /**
     * This item ends the report list at index 7, labelled "AHI:" with its value rounded to one
     * decimal. bindReport dereferences every field here, so all eight must be present in the
     * decoded JSON.
     */
    private AnalysisObj ahiAnalysis;
    private AnalysisObj awakOffBTimsAnalysis;
    private AnalysisObj deepSPrctAnalysis;
    private AnalysisObj latnMinAnalysis;
    private AnalysisObj remSPrctAnalysis;
    /**
     * Labelled with its value rounded to one decimal plus "%".
     */
    private AnalysisObj slepEfficAnalysis;
    private AnalysisObj slepMinAnalysis;
    private AnalysisObj slepOstMntAnalysis;

    public AnalysisObj getAhiAnalysis() {
        return ahiAnalysis;
    }

    public AnalysisObj getAwakOffBTimsAnalysis() {
        return awakOffBTimsAnalysis;
    }

    public AnalysisObj getDeepSPrctAnalysis() {
        return deepSPrctAnalysis;
    }

    public AnalysisObj getLatnMinAnalysis() {
        return latnMinAnalysis;
    }

    public AnalysisObj getRemSPrctAnalysis() {
        return remSPrctAnalysis;
    }

    public AnalysisObj getSlepEfficAnalysis() {
        return slepEfficAnalysis;
    }

    public AnalysisObj getSlepMinAnalysis() {
        return slepMinAnalysis;
    }

    public AnalysisObj getSlepOstMntAnalysis() {
        return slepOstMntAnalysis;
    }

    public void setAhiAnalysis(AnalysisObj ahiAnalysis) {
        this.ahiAnalysis = ahiAnalysis;
    }

    public void setAwakOffBTimsAnalysis(AnalysisObj awakOffBTimsAnalysis) {
        this.awakOffBTimsAnalysis = awakOffBTimsAnalysis;
    }

    public void setDeepSPrctAnalysis(AnalysisObj deepSPrctAnalysis) {
        this.deepSPrctAnalysis = deepSPrctAnalysis;
    }

    public void setLatnMinAnalysis(AnalysisObj latnMinAnalysis) {
        this.latnMinAnalysis = latnMinAnalysis;
    }

    public void setRemSPrctAnalysis(AnalysisObj remSPrctAnalysis) {
        this.remSPrctAnalysis = remSPrctAnalysis;
    }

    public void setSlepEfficAnalysis(AnalysisObj slepEfficAnalysis) {
        this.slepEfficAnalysis = slepEfficAnalysis;
    }

    public void setSlepMinAnalysis(AnalysisObj slepMinAnalysis) {
        this.slepMinAnalysis = slepMinAnalysis;
    }

    public void setSlepOstMntAnalysis(AnalysisObj slepOstMntAnalysis) {
        this.slepOstMntAnalysis = slepOstMntAnalysis;
    }
}
