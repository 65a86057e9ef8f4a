// Stand-in for Getui's push SDK (a push service, not served): the answer of a command.
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends CodeCmdMessage {
    public UnBindAliasCmdMessage(String sn, String code) {
        super(10011, sn, code);
    }
}
