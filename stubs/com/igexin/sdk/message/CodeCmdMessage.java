// Stand-in for Getui's push SDK (a push service, not served): a command's answer with its serial
// number and result code (tag and alias commands).
package com.igexin.sdk.message;

public abstract class CodeCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    protected CodeCmdMessage(int action, String sn, String code) {
        super(action);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
