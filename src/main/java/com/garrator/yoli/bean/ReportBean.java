/*
 * Holds one sleep report's statistics so Gson can parse it and the litesuits ORM can store it.
 * Scalar values, and the report's series kept as raw strings, are ordinary fields. Fields marked
 * @Ignore stay out of the database: the parsed int and float arrays, the analysis texts and the
 * off-bed positions. Nothing here derives the parsed arrays; callers fill them through setters.
 * initIndex is the only logic: it reads the stored sleep-phase string through ChartHelper, records
 * every position whose phase is 1, and groups the runs of other phases between them into
 * validIndexs.
 */
package com.garrator.yoli.bean;

import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Ignore;
import com.garrator.yoli.chart.ChartHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function：报告中的 睡眠统计数据
 */

public class ReportBean extends BaseBean {
    private static final String TAG = "ReportBean";

    /**
     * The JSON key "id" fills reportId, so the response names this value differently from the Java
     * field.
     */
    @SerializedName(value = "id")
    private String reportId;
    private int subItem01;
    private int subItem02;
    private int subItem03;
    private int subItem04;
    private int subItem05;
    private int subItem06;
    private int subItem07;
    private String day;
    private int slepMin;
    private float slepEffic;
    private float movMinPrct;
    private float awakPrct;
    private float lightSPrct;
    private float deepSPrct;
    private float REMSPrct;
    private int slepScore;
    private int slepATims;
    private int cntTS01;
    private int cntTS02;
    private int cntTS03;
    private float AHI;
    private int timesTO;
    private float maxHR;
    private float minHR;
    private float meanHR;
    private float medHR;
    private int uid;
    private float maxRR;
    private float minRR;
    private float meanRR;
    private float medRR;
    private int gpaMin;
    private int meanNMD;
    private String knowledge_1;
    private String knowledge_2;
    private String knowledge_3;
    private int moniMin;
    private int slepStaMin;
    private int awakMin;
    private int lightSMin;
    private int deepSMin;
    private int REMSMin;
    private int latnMin;
    private int offBTims;
    private int awakTims;
    private int lightSATims;
    private int deepSATims;
    private int REMSATims;
    private long slepOstMnt;
    private long slepEndMnt;
    private long slepStaMnt;
    private int devId;

    private int num_id;

    /**
     * These series are kept as strings so they fit in plain columns. Only slepPhasArray is parsed
     * in this class, by initIndex through ChartHelper; the other strings are never turned into
     * arrays here.
     */
    private String slepPhasArray;
    private String normMDensArray;
    private String distribAHTArray;
    private String distribApnArray;
    private String distribTOArray;
    private String curvRRMinArray;
    private String curvHRMinArray;

    @Ignore
    private int[] slepPhas;
    @Ignore
    private int[] normMDens;
    @Ignore
    private int[] distribAHT;

    @Ignore
    private int[] distribApn;
    @Ignore
    private int[] distribTO;
    @Ignore
    private float[] curvRRMin;
    @Ignore
    private float[] curvHRMin;
    /**
     * Per-item analysis texts of the report; kept with the parsed answer, not in the database.
     */
    @Ignore
    private SlepAnalysisBean slepAnalysis;
    /**
     * initIndex fills this with one list per run of consecutive positions whose phase is not 1,
     * e.g. [[1, 2], [4]] for phases "1,2,2,1,3". initIndex does not clear it, so each call appends
     * its runs after whatever earlier calls left.
     */
    public List<ArrayList<Integer>> validIndexs = new ArrayList<ArrayList<Integer>>();

    /**
     * Holds the positions of phase-1 entries divided by 100 as floats, e.g. position 3 becomes
     * 0.03. initIndex clears this list first, so it reflects only the latest parse.
     */
    @Ignore
    public ArrayList<Float> offBedIndex = new ArrayList<>();


    public SlepAnalysisBean getSlepAnalysis() {
        return slepAnalysis;
    }

    public int getSubItem01() {
        return subItem01;
    }

    public int getSubItem02() {
        return subItem02;
    }

    public int getSubItem03() {
        return subItem03;
    }

    public int getSubItem04() {
        return subItem04;
    }

    public int getSubItem05() {
        return subItem05;
    }

    public int getSubItem06() {
        return subItem06;
    }

    public int getSubItem07() {
        return subItem07;
    }

    public String getDay() {
        return day;
    }

    public int getSlepMin() {
        return slepMin;
    }

    public float getSlepEffic() {
        return slepEffic;
    }

    public float getMovMinPrct() {
        return movMinPrct;
    }

    public float getAwakPrct() {
        return awakPrct;
    }

    public float getLightSPrct() {
        return lightSPrct;
    }

    public float getDeepSPrct() {
        return deepSPrct;
    }

    public float getREMSPrct() {
        return REMSPrct;
    }

    public int getSlepScore() {
        return slepScore;
    }

    public int getSlepATims() {
        return slepATims;
    }

    public int getCntTS01() {
        return cntTS01;
    }

    public int getCntTS02() {
        return cntTS02;
    }

    public int getCntTS03() {
        return cntTS03;
    }

    public float getAHI() {
        return AHI;
    }

    public int getTimesTO() {
        return timesTO;
    }

    public float getMaxHR() {
        return maxHR;
    }

    public float getMinHR() {
        return minHR;
    }

    public float getMeanHR() {
        return meanHR;
    }

    public float getMedHR() {
        return medHR;
    }

    public int getUid() {
        return uid;
    }

    public float getMaxRR() {
        return maxRR;
    }

    public float getMinRR() {
        return minRR;
    }

    public float getMeanRR() {
        return meanRR;
    }

    public float getMedRR() {
        return medRR;
    }

    public int getGpaMin() {
        return gpaMin;
    }

    public int getMeanNMD() {
        return meanNMD;
    }

    public int getMoniMin() {
        return moniMin;
    }

    public int getSlepStaMin() {
        return slepStaMin;
    }

    public int getAwakMin() {
        return awakMin;
    }

    public int getLightSMin() {
        return lightSMin;
    }

    public int getDeepSMin() {
        return deepSMin;
    }

    public int getREMSMin() {
        return REMSMin;
    }

    public int getLatnMin() {
        return latnMin;
    }

    public int getOffBTims() {
        return offBTims;
    }

    public int getAwakTims() {
        return awakTims;
    }

    public int getLightSATims() {
        return lightSATims;
    }

    public int getDeepSATims() {
        return deepSATims;
    }

    public int getREMSATims() {
        return REMSATims;
    }

    public long getSlepOstMnt() {
        return slepOstMnt;
    }

    public long getSlepEndMnt() {
        return slepEndMnt;
    }

    public long getSlepStaMnt() {
        return slepStaMnt;
    }

    public int getDevId() {
        return devId;
    }


    public int getNum_id() {
        return num_id;
    }

    public void setSubItem01(int subItem01) {
        this.subItem01 = subItem01;
    }

    public void setSubItem02(int subItem02) {
        this.subItem02 = subItem02;
    }

    public void setSubItem03(int subItem03) {
        this.subItem03 = subItem03;
    }

    public void setSubItem04(int subItem04) {
        this.subItem04 = subItem04;
    }

    public void setSubItem05(int subItem05) {
        this.subItem05 = subItem05;
    }

    public void setSubItem06(int subItem06) {
        this.subItem06 = subItem06;
    }

    public void setSubItem07(int subItem07) {
        this.subItem07 = subItem07;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setSlepMin(int slepMin) {
        this.slepMin = slepMin;
    }

    public void setSlepEffic(float slepEffic) {
        this.slepEffic = slepEffic;
    }

    public void setMovMinPrct(float movMinPrct) {
        this.movMinPrct = movMinPrct;
    }

    public void setAwakPrct(float awakPrct) {
        this.awakPrct = awakPrct;
    }

    public void setLightSPrct(float lightSPrct) {
        this.lightSPrct = lightSPrct;
    }

    public void setDeepSPrct(float deepSPrct) {
        this.deepSPrct = deepSPrct;
    }

    public void setREMSPrct(float REMSPrct) {
        this.REMSPrct = REMSPrct;
    }

    public void setSlepScore(int slepScore) {
        this.slepScore = slepScore;
    }

    public void setSlepATims(int slepATims) {
        this.slepATims = slepATims;
    }

    public void setCntTS01(int cntTS01) {
        this.cntTS01 = cntTS01;
    }

    public void setCntTS02(int cntTS02) {
        this.cntTS02 = cntTS02;
    }

    public void setCntTS03(int cntTS03) {
        this.cntTS03 = cntTS03;
    }

    public void setAHI(float AHI) {
        this.AHI = AHI;
    }

    public void setTimesTO(int timesTO) {
        this.timesTO = timesTO;
    }

    public void setMaxHR(float maxHR) {
        this.maxHR = maxHR;
    }

    public void setMinHR(float minHR) {
        this.minHR = minHR;
    }

    public void setMeanHR(float meanHR) {
        this.meanHR = meanHR;
    }

    public void setMedHR(float medHR) {
        this.medHR = medHR;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setMaxRR(float maxRR) {
        this.maxRR = maxRR;
    }

    public void setMinRR(float minRR) {
        this.minRR = minRR;
    }

    public void setMeanRR(float meanRR) {
        this.meanRR = meanRR;
    }

    public void setMedRR(float medRR) {
        this.medRR = medRR;
    }

    public void setGpaMin(int gpaMin) {
        this.gpaMin = gpaMin;
    }

    public void setMeanNMD(int meanNMD) {
        this.meanNMD = meanNMD;
    }

    public void setMoniMin(int moniMin) {
        this.moniMin = moniMin;
    }

    public void setSlepStaMin(int slepStaMin) {
        this.slepStaMin = slepStaMin;
    }

    public void setAwakMin(int awakMin) {
        this.awakMin = awakMin;
    }

    public void setLightSMin(int lightSMin) {
        this.lightSMin = lightSMin;
    }

    public void setDeepSMin(int deepSMin) {
        this.deepSMin = deepSMin;
    }

    public void setREMSMin(int REMSMin) {
        this.REMSMin = REMSMin;
    }

    public void setLatnMin(int latnMin) {
        this.latnMin = latnMin;
    }

    public void setOffBTims(int offBTims) {
        this.offBTims = offBTims;
    }

    public void setAwakTims(int awakTims) {
        this.awakTims = awakTims;
    }

    public void setLightSATims(int lightSATims) {
        this.lightSATims = lightSATims;
    }

    public void setDeepSATims(int deepSATims) {
        this.deepSATims = deepSATims;
    }

    public void setREMSATims(int REMSATims) {
        this.REMSATims = REMSATims;
    }

    public void setSlepOstMnt(long slepOstMnt) {
        this.slepOstMnt = slepOstMnt;
    }

    public void setSlepEndMnt(long slepEndMnt) {
        this.slepEndMnt = slepEndMnt;
    }

    public void setSlepStaMnt(long slepStaMnt) {
        this.slepStaMnt = slepStaMnt;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public void setNum_id(int num_id) {
        this.num_id = num_id;
    }

    public String getSlepPhasArray() {
        return slepPhasArray;
    }

    public String getNormMDensArray() {
        return normMDensArray;
    }

    public String getDistribAHTArray() {
        return distribAHTArray;
    }

    public String getDistribApnArray() {
        return distribApnArray;
    }

    public String getDistribTOArray() {
        return distribTOArray;
    }

    public String getCurvRRMinArray() {
        return curvRRMinArray;
    }

    public String getCurvHRMinArray() {
        return curvHRMinArray;
    }

    /**
     * The array getters return the stored array itself, so writing into it changes the bean. The
     * array setters likewise keep the caller's array rather than a copy of it.
     */
    public int[] getSlepPhas() {
        return slepPhas;
    }

    public int[] getNormMDens() {
        return normMDens;
    }

    public int[] getDistribAHT() {
        return distribAHT;
    }

    public int[] getDistribApn() {
        return distribApn;
    }

    public int[] getDistribTO() {
        return distribTO;
    }

    public float[] getCurvRRMin() {
        return curvRRMin;
    }

    public float[] getCurvHRMin() {
        return curvHRMin;
    }

    public void setSlepPhasArray(String slepPhasArray) {
        this.slepPhasArray = slepPhasArray;
    }

    public void setNormMDensArray(String normMDensArray) {
        this.normMDensArray = normMDensArray;
    }

    public void setDistribAHTArray(String distribAHTArray) {
        this.distribAHTArray = distribAHTArray;
    }

    public void setDistribApnArray(String distribApnArray) {
        this.distribApnArray = distribApnArray;
    }

    public void setDistribTOArray(String distribTOArray) {
        this.distribTOArray = distribTOArray;
    }

    public void setCurvRRMinArray(String curvRRMinArray) {
        this.curvRRMinArray = curvRRMinArray;
    }

    public void setCurvHRMinArray(String curvHRMinArray) {
        this.curvHRMinArray = curvHRMinArray;
    }

    public void setSlepPhas(int[] slepPhas) {
        this.slepPhas = slepPhas;
    }

    public void setNormMDens(int[] normMDens) {
        this.normMDens = normMDens;
    }

    public void setDistribAHT(int[] distribAHT) {
        this.distribAHT = distribAHT;
    }

    public void setDistribApn(int[] distribApn) {
        this.distribApn = distribApn;
    }

    public void setDistribTO(int[] distribTO) {
        this.distribTO = distribTO;
    }

    public void setCurvRRMin(float[] curvRRMin) {
        this.curvRRMin = curvRRMin;
    }

    public void setCurvHRMin(float[] curvHRMin) {
        this.curvHRMin = curvHRMin;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportId() {
        return reportId;
    }

    public String getKnowledge_1() {
        return knowledge_1;
    }

    public void setKnowledge_1(String knowledge_1) {
        this.knowledge_1 = knowledge_1;
    }

    public String getKnowledge_2() {
        return knowledge_2;
    }

    public void setKnowledge_2(String knowledge_2) {
        this.knowledge_2 = knowledge_2;
    }

    public String getKnowledge_3() {
        return knowledge_3;
    }

    public void setKnowledge_3(String knowledge_3) {
        this.knowledge_3 = knowledge_3;
    }


    /**
     * Parses slepPhasArray and rebuilds offBedIndex, and appends to validIndexs. frontIndex and
     * postIndex track the start and end of the current run of non-1 phases, and indexMap keys each
     * run by its start. Worked example for "1,2,2,1,3": offBedIndex becomes [0.0, 0.03] and
     * indexMap becomes {1=2, 4=4}, giving validIndexs [[1, 2], [4]]. If an entry is not an integer
     * after trimming, Integer.parseInt throws NumberFormatException. That ends the parse partway,
     * with offBedIndex already partly filled.
     */
    public void initIndex() {
        offBedIndex.clear();
        String slepPhasStr = getSlepPhasArray();
        // ChartHelper splits the stored string into entries. Each entry is trimmed before parsing,
        // so spaces around the values are tolerated.
        String[] pharsArry = ChartHelper.getInstance().parseArrayString(slepPhasStr);
        // A value of -1 means no run has started yet; both stay -1 until the first phase that is
        // not 1.
        int frontIndex = -1;
        int postIndex = -1;
        // The map is keyed by run start, so a growing run replaces its own entry instead of adding
        // a new one.
        Map<Integer, Integer> indexMap = new HashMap<>();
        for (int j = 0; j < pharsArry.length; j++) {
            // Phase value 1 marks the positions kept out of runs. Any other value, including 0 or
            // a negative number, counts as part of a run.
            switch (Integer.parseInt(pharsArry[j].trim())) {
                case 1:
                    // j / 100f is float division, so index 3 gives 0.03 rather than 0.
                    this.offBedIndex.add(j / 100f);
                    break;
                default:
                    // a segment starts at the beginning or right after an off-bed phase
                    if (j == 0 || (j >= 1 && Integer.parseInt(pharsArry[j - 1].trim()) == 1)) {
                        // A new run begins here, so both of its ends reset to this position.
                        frontIndex = j;
                        postIndex = j;
                    } else if (j >= 1 && Integer.parseInt(pharsArry[j - 1].trim()) != 1) {
                        // This position continues the previous run, so only the run's end moves
                        // forward.
                        postIndex = j;
                    }
                    break;
            }

            // Once a run has started, every iteration rewrites the current run's entry, phase-1
            // positions included. The value under a start key therefore grows with the run, e.g.
            // 1=1 and then 1=2.
            if (frontIndex != -1 || postIndex != -1) {
                indexMap.put(frontIndex, postIndex);
            }

        }

        // Runs are read in HashMap key order, which the map does not define as ascending.
        // validIndexs is therefore not guaranteed to list runs from left to right.
        for (Integer frontItem : indexMap.keySet()) {
            Integer postItem = indexMap.get(frontItem);
            ArrayList<Integer> indexTmep = new ArrayList<>();
            // Expands each [start, end] pair into end - start + 1 consecutive positions, e.g. 1=2
            // gives [1, 2].
            for (int s = 0; s < postItem - frontItem + 1; s++) {
                indexTmep.add(frontItem + s);
            }
            this.validIndexs.add(indexTmep);
        }


    }
}
