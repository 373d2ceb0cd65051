// Stand-in for the Getui push SDK (com.igexin.sdk, not served): a plain push-service stand-in with only the members this app calls.
package com.igexin.sdk.message;

/**
 * The result of a command (bind alias, set tag, ...); action names the command.
 */
public class GTCmdMessage extends GTPushMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
