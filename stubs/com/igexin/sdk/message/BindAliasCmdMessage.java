// Stand-in for Getui's push SDK (a push service, not served): the answer of a command.
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends CodeCmdMessage {
    public BindAliasCmdMessage(String sn, String code) {
        super(10010, sn, code);
    }
}
