// Stand-in for Getui's push SDK (a push service, not served): the result of a command (tag, alias, feedback).
package com.igexin.sdk.message;

public class GTCmdMessage extends BaseMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
