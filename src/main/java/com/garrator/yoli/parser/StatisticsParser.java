/*
 * Response shape for statistics, whose DataBean carries per-entry lists plus max, mean, median and
 * min values for 25 numbered metrics. getStringChartNumbersHashMap reflects over the public fields
 * and groups the four values of each two-digit suffix into a ChartNumbers, stored in map under
 * keys "01" to "25"; the string constants name those keys. initValidData, through getValidMap,
 * finds each run of consecutive 1s in flagValid and appends that run's indexes to validIndexs.
 * Both methods read the current field values, so they must run after the data is filled.
 */
package com.garrator.yoli.parser;

import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatisticsParser extends BaseParser {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Two-digit keys that match the numeric suffix of the maxValNN, meanValNN, medValNN and
     * minValNN fields, and so the keys of DataBean.map once getStringChartNumbersHashMap has run.
     * For example, SMXL is "02" and looks up the double values of maxVal02 and its siblings.
     */
    public static final String SMPF = "01";
    public static final String SMXL = "02";
    public static final String SMSC = "03";
    public static final String RSSC = "04";
    public static final String REMSC = "05";
    public static final String QSSC = "06";
    public static final String SSSC = "07";
    public static final String QXSC = "08";
    public static final String REMZB = "09";
    public static final String QSZB = "10";
    public static final String SSZB = "11";
    public static final String QXZB = "12";
    public static final String QXCS = "13";
    public static final String LCCS = "14";
    public static final String HXLP = "15";
    public static final String HXLZ = "16";
    public static final String XLP = "17";
    public static final String XLZ = "18";
    public static final String TD = "19";
    public static final String FS = "20";
    public static final String AHI = "21";
    public static final String HXZTCS = "22";
    public static final String REMAHI = "23";
    public static final String QSAHI = "24";
    public static final String SSAHI = "25";

    /**
     * Every public field here is seen by the reflection in getStringChartNumbersHashMap. A new
     * public field whose name ends in two digits from 01 to 25 joins map under that key.
     */
    public static class DataBean {

        /**
         * Per-entry series held as lists; none of their names end in two digits, so the reflection
         * below skips them.
         */
        public List<Float> dAHI;
        public List<Integer> dAwakMin;
        public List<Float> dAwakPrct;
        public List<Integer> dAwakTims;
        public List<Float> dDMMinPrct;
        public List<Float> dDMeanHR;
        public List<Float> dDMeanRR;
        public List<Float> dDMedHR;
        public List<Float> dDMedRR;
        public List<Integer> dDTimsTO;
        public List<Float> dDeepSAHI;
        public List<Integer> dDeepSMin;
        public List<Float> dDeepSPrct;
        public List<Integer> dLatnMin;
        public List<Float> dLightSAHI;
        public List<Integer> dLightSMin;
        public List<Float> dLightSPrct;
        public List<Float> dREMSAHI;
        public List<Integer> dREMSMin;
        public List<Float> dREMSPrct;
        public List<Integer> dSlepAHTim;
        public List<Integer> dSlepATims;
        public List<Float> dSlepEffic;
        public List<Long> dSlepEndMnt;
        public List<Integer> dSlepMin;
        public List<Long> dSlepOstMnt;
        public List<Integer> dSlepScore;
        public List<Long> dSlepStaMnt;
        public List<Integer> doffBTims;
        /**
         * Per-entry validity flags; getValidMap treats 1 as valid and any other value as a break
         * between runs.
         */
        public List<Integer> flagValid;
        /**
         * For each suffix, the four summary fields share one type, int or double, so each
         * ChartNumbers built from them holds a single boxed type; keep that pairing when adding or
         * changing a field.
         */
        public int maxVal01;
        public double maxVal02;
        public int maxVal03;
        public int maxVal04;
        public int maxVal05;
        public int maxVal06;
        public int maxVal07;
        public int maxVal08;
        public double maxVal09;
        public double maxVal10;
        public double maxVal11;
        public double maxVal12;
        public int maxVal13;
        public int maxVal14;
        public double maxVal15;
        public double maxVal16;
        public double maxVal17;
        public double maxVal18;
        public double maxVal19;
        public int maxVal20;
        public double maxVal21;
        public int maxVal22;
        public double maxVal23;
        public double maxVal24;
        public double maxVal25;
        public int meanVal01;
        public double meanVal02;
        public int meanVal03;
        public int meanVal04;
        public int meanVal05;
        public int meanVal06;
        public int meanVal07;
        public int meanVal08;
        public double meanVal09;
        public double meanVal10;
        public double meanVal11;
        public double meanVal12;
        public int meanVal13;
        public int meanVal14;
        public double meanVal15;
        public double meanVal16;
        public double meanVal17;
        public double meanVal18;
        public double meanVal19;
        public int meanVal20;
        public double meanVal21;
        public int meanVal22;
        public double meanVal23;
        public double meanVal24;
        public double meanVal25;
        public int medVal01;
        public double medVal02;
        public int medVal03;
        public int medVal04;
        public int medVal05;
        public int medVal06;
        public int medVal07;
        public int medVal08;
        public double medVal09;
        public double medVal10;
        public double medVal11;
        public double medVal12;
        public int medVal13;
        public int medVal14;
        public double medVal15;
        public double medVal16;
        public double medVal17;
        public double medVal18;
        public double medVal19;
        public int medVal20;
        public double medVal21;
        public int medVal22;
        public double medVal23;
        public double medVal24;
        public double medVal25;
        public int minVal01;
        public double minVal02;
        public int minVal03;
        public int minVal04;
        public int minVal05;
        public int minVal06;
        public int minVal07;
        public int minVal08;
        public double minVal09;
        public double minVal10;
        public double minVal11;
        public double minVal12;
        public int minVal13;
        public int minVal14;
        public double minVal15;
        public double minVal16;
        public double minVal17;
        public double minVal18;
        public double minVal19;
        public int minVal20;
        public double minVal21;
        public int minVal22;
        public double minVal23;
        public double minVal24;
        public double minVal25;
        public ArrayList<String> xValues = new ArrayList<>();
        /**
         * Filled only by initValidData, which appends to it and never clears it.
         */
        public List<List<Integer>> validIndexs = new ArrayList<>();
        /**
         * Replaced wholesale, not merged, by each getStringChartNumbersHashMap call; the type
         * parameter of each raw ChartNumbers value depends on the metric.
         */
        public HashMap<String, ChartNumbers> map = new HashMap<>();
        /**
         * Maps a run's start index to its end index, both inclusive, and is rebuilt by each
         * getValidMap call.
         */
        private HashMap<Integer, Integer> map1 = new HashMap<>();

        //按字段名末尾的两位序号, 把 max/mean/med/min 的数值归入 map
        @NonNull
        public void getStringChartNumbersHashMap() {
            // Builds the 25 suffix strings "01" to "25"; zero-padding below 10 makes them match
            // field names such as maxVal02.
            ArrayList<String> list = new ArrayList<>();
            for (int i = 1; i < 26; i++) {
                if (i < 10)
                    list.add("0" + String.valueOf(i));
                else
                    list.add(String.valueOf(i));
            }
            HashMap<String, ChartNumbers> stringChartNumbersHashMap = new HashMap<>();
            Class<?> aClass = DataBean.class;
            // getFields returns only public fields, in no guaranteed order, so map1 is skipped and
            // the result does not depend on declaration order.
            Field[] fields = aClass.getFields();
            for (int i = 0, length = fields.length; i < length; i++) {
                Field field = fields[i];
                String name = field.getName();
                // Splits each name into a prefix and a two-character suffix; for meanVal09 that
                // gives meanVal and 09. A public field name under two characters would throw here,
                // since only IllegalAccessException is caught.
                String name1 = name.substring(0, name.length() - 2);
                String substring = name.substring(name.length() - 2);

                //获得对应的index
                int index = list.indexOf(substring);
                // Only the 100 suffixed summary fields match; the list and map fields end in
                // letters and give -1.
                if (index >= 0) {
                    try {
                        // Primitive int and double fields come back boxed as Integer or Double and
                        // never null, so each matched field fills one slot.
                        Object o = field.get(this);
                        String key = list.get(index);
                        if (o instanceof Integer) {
                            // The raw map allows this unchecked cast. The entry is created by
                            // whichever field of a key is seen first, whatever the field order.
                            ChartNumbers<Integer> stringChartNumbers = stringChartNumbersHashMap.get(key);
                            if (stringChartNumbers == null) {
                                stringChartNumbers = new ChartNumbers<>();
                                stringChartNumbersHashMap.put(key, stringChartNumbers);
                            }
                            Integer into = (Integer) o;
                            // The prefixes max, mean, med and min do not overlap, so the branch
                            // order does not matter; meanVal09 sets average under key 09.
                            if (name1.startsWith("max")) {
                                stringChartNumbers.max = into;
                            } else if (name1.startsWith("mean")) {
                                stringChartNumbers.average = into;
                            } else if (name1.startsWith("med")) {
                                stringChartNumbers.median = into;
                            } else if (name1.startsWith("min")) {
                                stringChartNumbers.min = into;
                            }
                        } else if (o instanceof Double) {
                            ChartNumbers<Double> stringChartNumbers = stringChartNumbersHashMap.get(key);
                            if (stringChartNumbers == null) {
                                stringChartNumbers = new ChartNumbers<>();
                                stringChartNumbersHashMap.put(key, stringChartNumbers);
                            }
                            Double into = (Double) o;
                            if (name1.startsWith("max")) {
                                stringChartNumbers.max = into;
                            } else if (name1.startsWith("mean")) {
                                stringChartNumbers.average = into;
                            } else if (name1.startsWith("med")) {
                                stringChartNumbers.median = into;
                            } else if (name1.startsWith("min")) {
                                stringChartNumbers.min = into;
                            }
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With the fields as declared, the new map ends with all 25 keys, each with all four
            // values set.
            this.map = stringChartNumbersHashMap;
        }

        //输入有效数据 flagValid:List<Integer>
        //输出映射关系
        public void getValidMap() {
            // Tracks the current run of 1s, with indexFront as its first index and indexBack as
            // its latest. For flagValid [0,1,1,0,1], index 1 starts a run, index 2 extends it and
            // index 4 starts another, giving map1 {1=2, 4=4}.
            int indexFront = -1;
            int indexBack = -1;
            map1 = new HashMap<>();
            // A null list, or a null element compared with 1, throws NullPointerException through
            // unboxing.
            for (int k = 0; k < flagValid.size(); k++) {
                //值为1的情况
                if (flagValid.get(k) == 1) {
                    //开头的值的情况
                    if (k == 0 || (k >= 1 && flagValid.get(k - 1) != 1)) {
                        indexBack = indexFront = k;
                    } else if (k >= 1 && flagValid.get(k - 1) == 1) {
                        indexBack = k;
                    }
                }
                // Rewrites the current run's entry after every index, including 0s that follow a
                // run; the pair is unchanged then, and the latest write holds the final end.
                if (indexFront != -1 || indexBack != -1)
                    map1.put(indexFront, indexBack);
            }
        }

        //输出每段连续有效数据的index列表
        public void initValidData() {
            // Expands each map1 pair into the full list of its indexes; with {1=2, 4=4} it appends
            // [1, 2] and [4].
            getValidMap();
            // Runs are appended in HashMap key order, which the code does not sort.
            for (Integer key : map1.keySet()) {
                Integer value = map1.get(key);

                ArrayList<Integer> arrayList = new ArrayList<>();

                int length = value - key + 1;
                for (int k = 0; k < length; k++) {
                    arrayList.add(key);
                    // Reassigns the loop variable only; the entry in map1 is unchanged.
                    key++;
                }

                // validIndexs is not cleared first, so calling this again appends the same runs a
                // second time.
                validIndexs.add(arrayList);
            }

        }
    }

    /**
     * Holder of the four summary values for one metric key; toString prints all four on one line.
     */
    public static class ChartNumbers<T> {
        public T average;
        public T median;
        public T max;
        public T min;

        @Override
        public String toString() {
            return "ChartNumbers{" +
                    "average=" + average +
                    ", median=" + median +
                    ", max=" + max +
                    ", min=" + min +
                    '}';
        }
    }
}
