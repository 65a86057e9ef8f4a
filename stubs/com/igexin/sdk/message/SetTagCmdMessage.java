// Stand-in for Getui's push SDK (a push service, not served): the answer of a command.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends CodeCmdMessage {
    public SetTagCmdMessage(String sn, String code) {
        super(10009, sn, code);
    }
}
