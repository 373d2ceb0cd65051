/*
 * Response shape whose data holds one integer state beside BaseParser's fields.
 */
package com.garrator.yoli.parser;

public class BedOutWarningStateParser extends BaseParser{

    public State data;

    public static class State {
        public int state;
    }
}
