package com.garrator.yoli.parser;

/**
 * The common response envelope {code, msg, data}; subclasses add the typed data field.
 */
public class BaseParser {
    int code;
    String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
