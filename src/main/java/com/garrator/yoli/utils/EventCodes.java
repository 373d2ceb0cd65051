/*
 * Collects analytics event ids as decimal strings, plus a few mutable static values shared across
 * the app.
 */
package com.garrator.yoli.utils;

public class EventCodes {
    /**
     * These are not final and start at 0 until some code assigns them; every reader sees the
     * latest value.
     */
    public static long loginExpire;
    public static int successCode;

    /**
     * These final ids pair with ModuleFactory page ids 0 to 15, page n sending 10028 + n; page 3
     * sends 10031.
     */
    public static final String EVENT_10028="10028";
    public static final String EVENT_10029="10029";
    public static final String EVENT_10030="10030";
    public static final String EVENT_10031="10031";
    public static final String EVENT_10032="10032";
    public static final String EVENT_10033="10033";
    public static final String EVENT_10034="10034";
    public static final String EVENT_10035="10035";
    public static final String EVENT_10036="10036";
    public static final String EVENT_10037="10037";
    public static final String EVENT_10038="10038";
    public static final String EVENT_10039="10039";
    public static final String EVENT_10040="10040";
    public static final String EVENT_10041="10041";
    public static final String EVENT_10042="10042";
    public static final String EVENT_10043="10043";


    public static int messageCode = -300;
    /**
     * Unlike the block above, these are not final, so any code can reassign them and later readers
     * see the change.
     */
    public static String EVENT_10011 = "10011";
    public static String EVENT_10012 = "10012";
    public static String EVENT_10013 = "10013";
    public static String EVENT_10014 = "10014";
    public static String EVENT_10015 = "10015";
    public static String EVENT_10016 = "10016";
    public static String EVENT_10017 = "10017";
    public static String EVENT_10018 = "10018";
    public static String EVENT_10019 = "10019";
    public static String EVENT_10020 = "10020";
    public static String EVENT_10021 = "10021";
    public static String EVENT_10022 = "10022";
    public static String EVENT_10023 = "10023";
    public static String EVENT_10024 = "10024";
    public static String EVENT_10025 = "10025";
    public static String EVENT_10026 = "10026";
    public static String EVENT_10027 = "10027";
    // Report tabs and calendar click; the ids 10020, 10021 and 10023 are the unused ones.
    public static String EVENT_TAB_PARAMETER = "10020";
    public static String EVENT_TAB_APNEA = "10021";
    public static String EVENT_CALENDAR_CLICK = "10023";

}
