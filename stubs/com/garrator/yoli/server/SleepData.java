// Part of the stand-in for the vendor's backend (api.vendor.example, a host that can't be had): the sensor's
// nightly records (nights.json) and everything the server derives from them. Not part of the app.
package com.garrator.yoli.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The nights the sensor uploaded (one sample per minute: sleep stage, heart and breathing rate, movement,
 * turn-overs, breathing events) and the figures computed from them: the day report (ReportBean fields), the
 * score, range statistics (StatisticsParser.DataBean fields), the report and range notes, and the stretches of
 * raw data behind the data marks. Records are dated relative to today, so the data stays current.
 */
final class SleepData {
    static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE; // yyyyMMdd

    static final class Night {
        int daysBefore;
        String start;
        String stages;
        float[] hr;
        float[] rr;
        String move;
        String turnOver;
        String apnea;
        String hypopnea;

        /** The day of the report: the morning the night ends on. */
        LocalDate day(LocalDate today) {
            return today.minusDays(daysBefore);
        }

        long startMs(LocalDate today) {
            LocalTime t = LocalTime.parse(start);
            LocalDate d = t.getHour() >= 12 ? day(today).minusDays(1) : day(today);
            return LocalDateTime.of(d, t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }

        int minutes() {
            return stages.length();
        }

        long endMs(LocalDate today) {
            return startMs(today) + minutes() * 60000L;
        }
    }

    /** The figures of one night, as the report and the statistics use them. */
    static final class Summary {
        String day;
        long staMs, ostMs, endMs;
        int moniMin, slepMin, latnMin, awakMin, lightMin, deepMin, remMin, awakTims, offBTims, gpaMin, slepStaMin;
        float effic, awakPrct, lightPrct, deepPrct, remPrct, movMinPrct;
        int apnea, hypopnea, apneaLight, apneaDeep, apneaRem, timesTO, toLight, toDeep, toRem, meanNMD;
        float ahi, ahiLight, ahiDeep, ahiRem;
        float maxHR, minHR, meanHR, medHR, maxRR, minRR, meanRR, medRR;
        int[] sub = new int[7];
        int score;
        int[] phases, normMDens, distribApn, distribAHT, distribTO;
        float[] hr, rr;
    }

    private final List<Night> nights = new ArrayList<>();
    private final JsonObject content;

    SleepData(JsonObject content) {
        this.content = content;
        JsonObject doc = new JsonParser().parse(YoliServer.readData("nights.json")).getAsJsonObject();
        for (JsonElement e : doc.getAsJsonArray("nights")) {
            JsonObject o = e.getAsJsonObject();
            Night n = new Night();
            n.daysBefore = o.get("daysBefore").getAsInt();
            n.start = o.get("start").getAsString();
            n.stages = o.get("stages").getAsString();
            n.hr = floats(o.getAsJsonArray("hr"));
            n.rr = floats(o.getAsJsonArray("rr"));
            n.move = o.get("move").getAsString();
            n.turnOver = o.get("turnOver").getAsString();
            n.apnea = o.get("apnea").getAsString();
            n.hypopnea = o.get("hypopnea").getAsString();
            int len = n.minutes();
            if (n.hr.length != len || n.rr.length != len || n.move.length() != len || n.turnOver.length() != len
                    || n.apnea.length() != len || n.hypopnea.length() != len) {
                throw new IllegalStateException("nights.json: night " + n.daysBefore + " has series of different lengths");
            }
            nights.add(n);
        }
    }

    private static float[] floats(JsonArray a) {
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }

    /** The night whose report day is this day and that has ended by now, or null. */
    Night nightOf(LocalDate day, LocalDate today, long nowMs) {
        for (Night n : nights) {
            if (n.day(today).equals(day) && n.endMs(today) <= nowMs) return n;
        }
        return null;
    }

    /** The ended night with the latest end, or null. */
    Night latestNight(LocalDate today, long nowMs) {
        Night best = null;
        for (Night n : nights) {
            if (n.endMs(today) <= nowMs && (best == null || n.endMs(today) > best.endMs(today))) best = n;
        }
        return best;
    }

    // ---- one night ----

    private static int code(char stage) {
        switch (stage) {
            case 'D': return -3;
            case 'L': return -2;
            case 'R': return -1;
            case 'O': return 1;
            default: return 0; // W
        }
    }

    private static boolean asleep(char stage) {
        return stage == 'L' || stage == 'D' || stage == 'R';
    }

    static float round1(double v) {
        return Math.round(v * 10) / 10f;
    }

    Summary summarize(Night n, LocalDate today) {
        Summary s = new Summary();
        int len = n.minutes();
        String st = n.stages;
        s.day = n.day(today).format(DAY);
        s.staMs = n.startMs(today);
        s.endMs = s.staMs + len * 60000L;
        LocalDateTime start = LocalDateTime.ofInstant(Instant.ofEpochMilli(s.staMs), ZoneId.systemDefault());
        s.slepStaMin = start.getHour() * 60 + start.getMinute();
        s.moniMin = len;
        s.phases = new int[len];
        s.normMDens = new int[len];
        s.distribApn = new int[len];
        s.distribAHT = new int[len];
        s.distribTO = new int[len];
        s.hr = n.hr.clone();
        s.rr = n.rr.clone();

        int firstInBed = -1, onset = -1, last = -1;
        for (int i = 0; i < len; i++) {
            char c = st.charAt(i);
            if (c != 'O' && firstInBed < 0) firstInBed = i;
            if (asleep(c)) {
                if (onset < 0) onset = i;
                last = i;
            }
        }
        int inBed = 0, moving = 0, densitySum = 0;
        List<Float> hrs = new ArrayList<>(), rrs = new ArrayList<>();
        int ahLight = 0, ahDeep = 0, ahRem = 0;
        for (int i = 0; i < len; i++) {
            char c = st.charAt(i);
            s.phases[i] = code(c);
            int move = n.move.charAt(i) - '0';
            int turn = n.turnOver.charAt(i) - '0';
            int apnea = n.apnea.charAt(i) - '0';
            int hypo = n.hypopnea.charAt(i) - '0';
            s.normMDens[i] = move * 10;
            s.distribTO[i] = turn;
            s.timesTO += turn;
            if (c == 'O') {
                if (i == 0 || st.charAt(i - 1) != 'O') s.offBTims++;
                continue;
            }
            inBed++;
            densitySum += s.normMDens[i];
            if (move > 0) moving++;
            if (n.hr[i] > 0) hrs.add(n.hr[i]);
            if (n.rr[i] > 0) rrs.add(n.rr[i]);
            if (asleep(c)) {
                s.distribApn[i] = apnea;
                s.distribAHT[i] = apnea + hypo;
                s.apnea += apnea;
                s.hypopnea += hypo;
            }
            switch (c) {
                case 'L': s.lightMin++; s.apneaLight += apnea; ahLight += apnea + hypo; s.toLight += turn; break;
                case 'D': s.deepMin++; s.apneaDeep += apnea; ahDeep += apnea + hypo; s.toDeep += turn; break;
                case 'R': s.remMin++; s.apneaRem += apnea; ahRem += apnea + hypo; s.toRem += turn; break;
                default:
                    if (onset >= 0 && i > onset && i < last) s.awakMin++;
            }
        }
        // awakenings: stretches of waking (in or out of bed) between falling asleep and the last sleep
        for (int i = onset + 1; onset >= 0 && i < last; i++) {
            if (!asleep(st.charAt(i)) && asleep(st.charAt(i - 1))) s.awakTims++;
        }
        s.slepMin = s.lightMin + s.deepMin + s.remMin;
        s.latnMin = onset >= 0 ? onset - firstInBed : 0;
        s.ostMs = onset >= 0 ? s.staMs + onset * 60000L : 0;
        s.gpaMin = last >= 0 ? len - 1 - last : 0;
        int period = s.slepMin + s.awakMin;
        if (period > 0) {
            s.lightPrct = round1(100.0 * s.lightMin / period);
            s.deepPrct = round1(100.0 * s.deepMin / period);
            s.remPrct = round1(100.0 * s.remMin / period);
            s.awakPrct = round1(100.0 * s.awakMin / period);
        }
        if (inBed > 0) {
            s.effic = round1(100.0 * s.slepMin / inBed);
            s.movMinPrct = round1(100.0 * moving / inBed);
            s.meanNMD = Math.round((float) densitySum / inBed);
        }
        s.ahi = perHour(s.apnea + s.hypopnea, s.slepMin);
        s.ahiLight = perHour(ahLight, s.lightMin);
        s.ahiDeep = perHour(ahDeep, s.deepMin);
        s.ahiRem = perHour(ahRem, s.remMin);
        float[] h = stats(hrs), r = stats(rrs);
        s.meanHR = h[0]; s.medHR = h[1]; s.maxHR = h[2]; s.minHR = h[3];
        s.meanRR = r[0]; s.medRR = r[1]; s.maxRR = r[2]; s.minRR = r[3];
        score(s);
        return s;
    }

    private static float perHour(int events, int minutes) {
        return minutes > 0 ? round1(events * 60.0 / minutes) : 0f;
    }

    /** {mean, median, max, min}, one decimal; zeros for no values. */
    private static float[] stats(List<Float> values) {
        List<Double> all = new ArrayList<>();
        for (float value : values) all.add((double) value);
        double[] r = rangeStats(all);
        return new float[]{round1(r[0]), round1(r[1]), (float) r[2], (float) r[3]};
    }

    /**
     * The score (0-100) is the sum of seven parts: sleep time (30, full for 7-9 h), efficiency (20, full from
     * 90 %), time to fall asleep (10, full up to 20 min), deep sleep share (15, full from 15 %), REM share (10,
     * full from 18 %), awakenings and times out of bed (10, 2 off for each) and breathing (5, by AHI).
     */
    private static void score(Summary s) {
        double hours = s.slepMin / 60.0;
        double off = hours < 7 ? 7 - hours : hours > 9 ? hours - 9 : 0;
        s.sub[0] = clamp(30 - off * 6, 30);
        s.sub[1] = clamp(20 - Math.max(0, 90 - s.effic) * 0.8, 20);
        s.sub[2] = clamp(10 - Math.max(0, s.latnMin - 20) / 3.0, 10);
        s.sub[3] = clamp(15 * Math.min(1, s.deepPrct / 15.0), 15);
        s.sub[4] = clamp(10 * Math.min(1, s.remPrct / 18.0), 10);
        s.sub[5] = clamp(10 - 2 * (s.awakTims + s.offBTims), 10);
        s.sub[6] = s.ahi < 5 ? 5 : s.ahi < 15 ? 3 : s.ahi < 30 ? 1 : 0;
        s.score = 0;
        for (int part : s.sub) s.score += part;
        if (s.slepMin == 0) s.score = 0;
    }

    private static int clamp(double v, int max) {
        return (int) Math.max(0, Math.min(max, Math.round(v)));
    }

    // ---- answers ----

    /** A ReportBean as the app parses it (SleepReportParser.data). */
    JsonObject report(Summary s, int id, String uid, int devId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("num_id", id);
        o.addProperty("day", s.day);
        o.addProperty("uid", Integer.parseInt(uid));
        o.addProperty("devId", devId);
        for (int i = 0; i < 7; i++) o.addProperty("subItem0" + (i + 1), s.sub[i]);
        o.addProperty("slepScore", s.score);
        o.addProperty("moniMin", s.moniMin);
        o.addProperty("slepMin", s.slepMin);
        o.addProperty("slepEffic", s.effic);
        o.addProperty("latnMin", s.latnMin);
        o.addProperty("slepStaMin", s.slepStaMin);
        o.addProperty("gpaMin", s.gpaMin);
        o.addProperty("awakMin", s.awakMin);
        o.addProperty("lightSMin", s.lightMin);
        o.addProperty("deepSMin", s.deepMin);
        o.addProperty("REMSMin", s.remMin);
        o.addProperty("awakPrct", s.awakPrct);
        o.addProperty("lightSPrct", s.lightPrct);
        o.addProperty("deepSPrct", s.deepPrct);
        o.addProperty("REMSPrct", s.remPrct);
        o.addProperty("awakTims", s.awakTims);
        o.addProperty("offBTims", s.offBTims);
        o.addProperty("movMinPrct", s.movMinPrct);
        o.addProperty("meanNMD", s.meanNMD);
        o.addProperty("timesTO", s.timesTO);
        o.addProperty("cntTS01", s.toLight);
        o.addProperty("cntTS02", s.toDeep);
        o.addProperty("cntTS03", s.toRem);
        o.addProperty("slepATims", s.apnea);
        o.addProperty("lightSATims", s.apneaLight);
        o.addProperty("deepSATims", s.apneaDeep);
        o.addProperty("REMSATims", s.apneaRem);
        o.addProperty("AHI", s.ahi);
        o.addProperty("maxHR", s.maxHR);
        o.addProperty("minHR", s.minHR);
        o.addProperty("meanHR", s.meanHR);
        o.addProperty("medHR", s.medHR);
        o.addProperty("maxRR", s.maxRR);
        o.addProperty("minRR", s.minRR);
        o.addProperty("meanRR", s.meanRR);
        o.addProperty("medRR", s.medRR);
        o.addProperty("slepStaMnt", s.staMs);
        o.addProperty("slepOstMnt", s.ostMs);
        o.addProperty("slepEndMnt", s.endMs);
        for (int k = 1; k <= 3; k++) o.addProperty("knowledge_" + k, firstKnowledge(String.valueOf(k)));
        o.add("slepAnalysis", slepAnalysis(s));
        o.add("slepPhas", ints(s.phases));
        o.add("normMDens", ints(s.normMDens));
        o.add("distribApn", ints(s.distribApn));
        o.add("distribAHT", ints(s.distribAHT));
        o.add("distribTO", ints(s.distribTO));
        o.add("curvHRMin", floats(s.hr));
        o.add("curvRRMin", floats(s.rr));
        return o;
    }

    private String firstKnowledge(String type) {
        for (JsonElement e : content.getAsJsonArray("knowledges")) {
            if (type.equals(e.getAsJsonObject().get("type").getAsString())) return e.getAsJsonObject().get("content").getAsString();
        }
        return "";
    }

    private static JsonArray ints(int[] values) {
        JsonArray a = new JsonArray();
        for (int v : values) a.add(v);
        return a;
    }

    private static JsonArray floats(float[] values) {
        JsonArray a = new JsonArray();
        for (float v : values) a.add(v);
        return a;
    }

    /**
     * StatisticsParser.DataBean for the days from..to: one entry per day in every d* series (zeros and
     * flagValid 0 on days without a report) and max/mean/med/min NN over the days with a report.
     * days[i] is the summary of day i of the range or null.
     */
    JsonObject statistics(Summary[] days) {
        JsonObject o = new JsonObject();
        String[] series = {"dSlepScore", "dSlepEffic", "dSlepMin", "dLatnMin", "dREMSMin", "dLightSMin", "dDeepSMin",
                "dAwakMin", "dREMSPrct", "dLightSPrct", "dDeepSPrct", "dAwakPrct", "dAwakTims", "doffBTims", "dDMeanRR",
                "dDMedRR", "dDMeanHR", "dDMedHR", "dDMMinPrct", "dDTimsTO", "dAHI", "dSlepATims", "dREMSAHI",
                "dLightSAHI", "dDeepSAHI", "dSlepAHTim", "dSlepStaMnt", "dSlepOstMnt", "dSlepEndMnt", "flagValid"};
        // the statistic NN of the app's map is the series at index NN-1; these ones are whole numbers
        boolean[] whole = {true, false, true, true, true, true, true, true, false, false, false, false, true, true,
                false, false, false, false, false, true, false, true, false, false, false};
        for (int k = 0; k < series.length; k++) {
            JsonArray a = new JsonArray();
            List<Double> valid = new ArrayList<>();
            for (Summary s : days) {
                double v = s == null ? 0 : value(s, series[k]);
                if (s != null) valid.add(v);
                if (k >= 25 || whole[k]) a.add((long) v);
                else a.add(round1(v));
            }
            o.add(series[k], a);
            if (k < 25) {
                String nn = (k < 9 ? "0" : "") + (k + 1);
                double[] st = rangeStats(valid);
                String[] names = {"meanVal", "medVal", "maxVal", "minVal"};
                for (int j = 0; j < 4; j++) {
                    if (whole[k]) o.addProperty(names[j] + nn, Math.round(st[j]));
                    else o.addProperty(names[j] + nn, round1(st[j]));
                }
            }
        }
        return o;
    }

    private static double value(Summary s, String name) {
        switch (name) {
            case "dSlepScore": return s.score;
            case "dSlepEffic": return s.effic;
            case "dSlepMin": return s.slepMin;
            case "dLatnMin": return s.latnMin;
            case "dREMSMin": return s.remMin;
            case "dLightSMin": return s.lightMin;
            case "dDeepSMin": return s.deepMin;
            case "dAwakMin": return s.awakMin;
            case "dREMSPrct": return s.remPrct;
            case "dLightSPrct": return s.lightPrct;
            case "dDeepSPrct": return s.deepPrct;
            case "dAwakPrct": return s.awakPrct;
            case "dAwakTims": return s.awakTims;
            case "doffBTims": return s.offBTims;
            case "dDMeanRR": return s.meanRR;
            case "dDMedRR": return s.medRR;
            case "dDMeanHR": return s.meanHR;
            case "dDMedHR": return s.medHR;
            case "dDMMinPrct": return s.movMinPrct;
            case "dDTimsTO": return s.timesTO;
            case "dAHI": return s.ahi;
            case "dSlepATims": return s.apnea;
            case "dREMSAHI": return s.ahiRem;
            case "dLightSAHI": return s.ahiLight;
            case "dDeepSAHI": return s.ahiDeep;
            case "dSlepAHTim": return s.apnea + s.hypopnea;
            case "dSlepStaMnt": return s.staMs;
            case "dSlepOstMnt": return s.ostMs;
            case "dSlepEndMnt": return s.endMs;
            case "flagValid": return 1;
            default: throw new IllegalArgumentException(name);
        }
    }

    /** {mean, median, max, min} of the values; zeros for no values. */
    private static double[] rangeStats(List<Double> values) {
        if (values.isEmpty()) return new double[4];
        double[] v = new double[values.size()];
        double sum = 0;
        for (int i = 0; i < v.length; i++) {
            v[i] = values.get(i);
            sum += v[i];
        }
        Arrays.sort(v);
        int m = v.length / 2;
        double median = v.length % 2 == 1 ? v[m] : (v[m - 1] + v[m]) / 2.0;
        return new double[]{sum / v.length, median, v[v.length - 1], v[0]};
    }

    // ---- notes (report word data and range notes) ----

    private static String hm(int minutes) {
        return minutes / 60 + " h " + minutes % 60 + " min";
    }

    private static JsonObject note(String name, String note) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("note", note);
        return o;
    }

    private JsonArray knowledges() {
        JsonArray a = new JsonArray();
        for (JsonElement e : content.getAsJsonArray("knowledges")) a.add(e.deepCopy());
        return a;
    }

    /** AnalysisBean: one sentence each on sleep time, time of falling asleep, time to fall asleep and the score. */
    private static JsonObject analysisTexts(Summary s) {
        JsonObject a = new JsonObject();
        a.addProperty("slepMinAnalysis", s.slepMin < 420 ? "Sleep time is below the recommended 7 to 9 hours."
                : s.slepMin > 540 ? "Sleep time is above the recommended 7 to 9 hours." : "Sleep time is within the recommended 7 to 9 hours.");
        a.addProperty("slepOstMntAnalysis", "You fell asleep at " + clock(s.ostMs) + ".");
        a.addProperty("latnMinAnalysis", s.latnMin <= 20 ? "You fell asleep quickly." : "It took you longer than 20 minutes to fall asleep.");
        a.addProperty("slepScoreAnalysis", "Sleep score " + s.score + (s.score >= 80 ? ": a good night." : s.score >= 60 ? ": a fair night." : ": a poor night."));
        return a;
    }

    /** AnalysisObj: verdict (resultCode below 0 = needs attention), advice and the points the part lost (scoreEffect). */
    private static JsonObject verdict(boolean good, String result, String suggestion, int points, int max) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "");
        o.addProperty("resultText", result);
        o.addProperty("resultCode", good ? 0 : -1);
        o.addProperty("suggestion", suggestion);
        o.addProperty("scoreEffect", points - max);
        return o;
    }

    /** SlepAnalysisBean: the analysis texts plus one verdict per score part (SlepScoreAnalysisObj). */
    private static JsonObject slepAnalysis(Summary s) {
        JsonObject parts = new JsonObject();
        parts.add("slepMinAnalysis", verdict(s.slepMin >= 420 && s.slepMin <= 540, s.slepMin < 420 ? "Too short" : s.slepMin > 540 ? "Too long" : "Normal",
                "Aim for 7 to 9 hours of sleep.", s.sub[0], 30));
        int onset = s.ostMs <= 0 ? -1 : LocalDateTime.ofInstant(Instant.ofEpochMilli(s.ostMs), ZoneId.systemDefault()).getHour();
        boolean onTime = onset >= 21 || (onset >= 0 && onset < 1);
        parts.add("slepOstMntAnalysis", verdict(onTime, onTime ? "On time" : "Late",
                "Falling asleep between 21:00 and 01:00 suits most adults.", 0, 0));
        parts.add("latnMinAnalysis", verdict(s.latnMin <= 20, s.latnMin <= 20 ? "Normal" : "Slow",
                "Avoid screens and caffeine in the hour before bed.", s.sub[2], 10));
        parts.add("awakOffBTimsAnalysis", verdict(s.sub[5] >= 6, s.awakTims + s.offBTims <= 2 ? "Few" : "Frequent",
                "A quiet, dark and cool bedroom reduces awakenings.", s.sub[5], 10));
        parts.add("slepEfficAnalysis", verdict(s.effic >= 85, s.effic >= 85 ? "Good" : "Low",
                "Go to bed only when sleepy and get up at the same time every day.", s.sub[1], 20));
        parts.add("deepSPrctAnalysis", verdict(s.deepPrct >= 15, s.deepPrct >= 15 ? "Normal" : "Low",
                "Regular exercise during the day deepens sleep.", s.sub[3], 15));
        parts.add("remSPrctAnalysis", verdict(s.remPrct >= 18, s.remPrct >= 18 ? "Normal" : "Low",
                "Enough total sleep gives enough REM sleep, which comes mostly towards the morning.", s.sub[4], 10));
        parts.add("ahiAnalysis", verdict(s.ahi < 5, s.ahi < 5 ? "Normal" : s.ahi < 15 ? "Mild" : s.ahi < 30 ? "Moderate" : "Severe",
                "If breathing pauses stay frequent, consider seeing a doctor.", s.sub[6], 5));
        JsonObject o = analysisTexts(s);
        o.add("slepScoreAnalysis", parts);
        return o;
    }

    /** ReportWordDataBean: notes on one night plus the knowledge texts. */
    JsonObject reportWords(Summary s) {
        JsonObject sleep = note("sleep", String.format(Locale.US,
                "You slept %s of %s in bed (efficiency %.1f %%) and fell asleep after %d min. Deep sleep %.1f %%, REM %.1f %%.",
                hm(s.slepMin), hm(s.moniMin), s.effic, s.latnMin, s.deepPrct, s.remPrct));
        sleep.add("analysis", analysisTexts(s));
        JsonObject notes = new JsonObject();
        notes.add("sleep", sleep);
        notes.add("breathStop", note("breathStop", String.format(Locale.US, "%d breathing pauses and %d shallow-breathing events, AHI %.1f (%s).",
                s.apnea, s.hypopnea, s.ahi, s.ahi < 5 ? "normal" : s.ahi < 15 ? "mild" : s.ahi < 30 ? "moderate" : "severe")));
        notes.add("heartRate", note("heartRate", String.format(Locale.US, "Heart rate averaged %.1f bpm (%.0f to %.0f).", s.meanHR, s.minHR, s.maxHR)));
        notes.add("respiratoryRate", note("respiratoryRate", String.format(Locale.US, "Breathing rate averaged %.1f per minute (%.0f to %.0f).", s.meanRR, s.minRR, s.maxRR)));
        notes.add("turnOver", note("turnOver", "You turned over " + s.timesTO + " times."));
        notes.add("bodyMovement", note("bodyMovement", String.format(Locale.US, "You moved during %.1f %% of the time in bed.", s.movMinPrct)));
        JsonObject o = new JsonObject();
        o.add("mapnotes", notes);
        o.add("knowledges", knowledges());
        return o;
    }

    /** ReportWordDataBeanOfAnalysis: notes on the nights of a range plus the knowledge texts. */
    JsonObject rangeWords(List<Summary> nightsInRange) {
        int n = nightsInRange.size();
        double slep = 0, effic = 0, ahi = 0, hr = 0, rr = 0, to = 0, move = 0;
        int apnea = 0;
        for (Summary s : nightsInRange) {
            slep += s.slepMin; effic += s.effic; ahi += s.ahi; hr += s.meanHR; rr += s.meanRR; to += s.timesTO;
            move += s.movMinPrct; apnea += s.apnea;
        }
        JsonObject notes = new JsonObject();
        notes.add("sleep", note("sleep", String.format(Locale.US, "%d nights recorded: on average %s of sleep at %.1f %% efficiency.",
                n, hm((int) Math.round(slep / n)), effic / n)));
        notes.add("breathStop", note("breathStop", String.format(Locale.US, "%d breathing pauses in all, average AHI %.1f.", apnea, ahi / n)));
        notes.add("heartRate", note("heartRate", String.format(Locale.US, "Average heart rate %.1f bpm.", hr / n)));
        notes.add("respiratoryRate", note("respiratoryRate", String.format(Locale.US, "Average breathing rate %.1f per minute.", rr / n)));
        notes.add("turnOver", note("turnOver", String.format(Locale.US, "On average %.0f turn-overs a night.", to / n)));
        notes.add("bodyMovement", note("bodyMovement", String.format(Locale.US, "On average you moved during %.1f %% of the time in bed.", move / n)));
        JsonObject o = new JsonObject();
        o.add("mapnotes", notes);
        o.add("knowledges", knowledges());
        return o;
    }

    static String clock(long ms) {
        return ms <= 0 ? "--:--" : LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).toLocalTime()
                .format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    // ---- raw stretches (data marks) ----

    /**
     * HistortData for the minutes ending at endMs: time, existPerson (1 in bed), action (movement level),
     * hRate, rRate per minute, taken from whichever night covers each minute (zeros where none does).
     */
    JsonObject stretch(long endMs, int minutes, LocalDate today) {
        JsonArray time = new JsonArray(), exist = new JsonArray(), action = new JsonArray(), hr = new JsonArray(), rr = new JsonArray();
        long first = endMs - (minutes - 1) * 60000L;
        for (int m = 0; m < minutes; m++) {
            long t = first + m * 60000L;
            time.add(t);
            Night n = null;
            int i = -1;
            for (Night candidate : nights) {
                long sta = candidate.startMs(today);
                if (t >= sta && t < candidate.endMs(today)) {
                    n = candidate;
                    i = (int) ((t - sta) / 60000L);
                    break;
                }
            }
            boolean there = n != null && n.stages.charAt(i) != 'O';
            exist.add(there ? 1 : 0);
            action.add(there ? n.move.charAt(i) - '0' : 0);
            hr.add(there ? n.hr[i] : 0f);
            rr.add(there ? n.rr[i] : 0f);
        }
        JsonObject o = new JsonObject();
        o.add("time", time);
        o.add("existPerson", exist);
        o.add("action", action);
        o.add("hRate", hr);
        o.add("rRate", rr);
        return o;
    }
}
