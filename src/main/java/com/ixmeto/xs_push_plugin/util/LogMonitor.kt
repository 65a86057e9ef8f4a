/*
 * Logs the outcome of push command results at error level under Config.TAG. Each result method
 * reads the message's sn and code, maps the numeric code to a string resource and logs sn, code
 * and the resolved text, while feedbackResult logs the feedback fields as they are. Nothing is
 * stored or returned, so calls can come in any order.
 */
package com.ixmeto.xs_push_plugin.util

import android.content.Context
import android.util.Log

import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.FeedbackCmdMessage
import com.igexin.sdk.message.SetTagCmdMessage
import com.igexin.sdk.message.UnBindAliasCmdMessage
import com.ixmeto.xs_push_plugin.R
import com.ixmeto.xs_push_plugin.Config

object LogMonitor {

    /**
     * Tag-setting results use codes 0 and 20001 to 20011. 20007 has no branch, so it keeps the
     * unknown-exception text like any other unlisted number, and 20005 selects that same text
     * explicitly.
     */
    fun setTagResult(
        context: Context,
        setTagCmdMsg: SetTagCmdMessage
    ) {
        val sn = setTagCmdMsg.sn
        val code: String = setTagCmdMsg.code

        val resources = context.resources
        var tips = R.string.add_tag_unknown_exception
        // parseInt throws NumberFormatException on a non-numeric code, which ends the call before
        // anything is logged. For example, "20003" becomes 20003 and selects add_tag_error_repeat.
        when (Integer.parseInt(code)) {
            0 -> {
                tips = R.string.add_tag_success
            }
            20001 -> {
                tips = R.string.add_tag_error_count
            }
            20002 -> {
                tips = R.string.add_tag_error_frequency
            }
            20003 -> {
                tips = R.string.add_tag_error_repeat
            }
            20004 -> {
                tips = R.string.add_tag_error_unbind
            }
            20005 -> {
                tips = R.string.add_tag_unknown_exception
            }
            20006 -> {
                tips = R.string.add_tag_error_null
            }
            20008 -> {
                tips = R.string.add_tag_error_not_online
            }
            20009 -> {
                tips = R.string.add_tag_error_black_list
            }
            20010 -> {
                tips = R.string.add_tag_error_exceed
            }
            20011 -> {
                tips = R.string.add_tag_error_tagIllegal
            }
        }
        // getString resolves the text against the context's current resources configuration, so
        // the same code can log different wording per locale.
        Log.e(
            Config.TAG, "settag result sn = " + sn + ", code = " + code + ", text = " +
                    resources.getString(tips)
        )
    }

    /**
     * Alias binding uses codes 0 and 30001 to 30008. 30004 and every unlisted code give
     * bind_alias_unknown_exception.
     */
    fun bindAliasResult(
        context: Context,
        bindAliasCmdMessage: BindAliasCmdMessage
    ) {
        val sn = bindAliasCmdMessage.sn
        val code: String = bindAliasCmdMessage.code
        val resources = context.resources

        var text = R.string.bind_alias_unknown_exception
        // Same parsing rule as setTagResult: a code such as "30005" yields
        // bind_alias_error_cid_lost, while a non-numeric code throws before logging.
        when (Integer.parseInt(code)) {
            0 -> {
                text = R.string.bind_alias_success
            }
            30001 -> {
                text = R.string.bind_alias_error_frequency
            }
            30002 -> {
                text = R.string.bind_alias_error_param_error
            }
            30003 -> {
                text = R.string.bind_alias_error_request_filter
            }
            30004 -> {
                text = R.string.bind_alias_unknown_exception
            }
            30005 -> {
                text = R.string.bind_alias_error_cid_lost
            }
            30006 -> {
                text = R.string.bind_alias_error_connect_lost
            }
            30007 -> {
                text = R.string.bind_alias_error_alias_invalid
            }
            30008 -> {
                text = R.string.bind_alias_error_sn_invalid
            }
        }

        Log.e(
            Config.TAG, "bindAlias result sn = " + sn + ", code = " + code + ", text = " +
                    resources.getString(text)
        )
    }

    /**
     * Uses the same code numbers as bindAliasResult, mapped to the unbind_alias strings. For
     * example, 30006 logs unbind_alias_error_connect_lost.
     */
    fun unbindAliasResult(
        context: Context,
        unBindAliasCmdMessage: UnBindAliasCmdMessage
    ) {
        val sn = unBindAliasCmdMessage.sn
        val code: String = unBindAliasCmdMessage.code
        val resources = context.resources
        var text = R.string.unbind_alias_unknown_exception
        // Unlisted codes such as 30009 leave the default unknown-exception text.
        when (Integer.parseInt(code)) {
            0 -> {
                text = R.string.unbind_alias_success
            }
            30001 -> {
                text = R.string.unbind_alias_error_frequency
            }
            30002 -> {
                text = R.string.unbind_alias_error_param_error
            }
            30003 -> {
                text = R.string.unbind_alias_error_request_filter
            }
            30004 -> {
                text = R.string.unbind_alias_unknown_exception
            }
            30005 -> {
                text = R.string.unbind_alias_error_cid_lost
            }
            30006 -> {
                text = R.string.unbind_alias_error_connect_lost
            }
            30007 -> {
                text = R.string.unbind_alias_error_alias_invalid
            }
            30008 -> {
                text = R.string.unbind_alias_error_sn_invalid
            }
        }
        Log.e(
            Config.TAG, "unbindAlias result sn = " + sn + ", code = " + code + ", text = " +
                    resources.getString(text)
        )
    }

    /**
     * Needs no Context because no code is mapped to a resource. Each field is written into one
     * line as the message returns it.
     */
    fun feedbackResult(feedbackCmdMsg: FeedbackCmdMessage) {
        Log.e(
            Config.TAG,
            "onReceiveCommandResult -> " + "appid = " + feedbackCmdMsg.appid +
                    ", taskid = " + feedbackCmdMsg.taskId + ", actionid = " + feedbackCmdMsg.actionId + ", result = " +
                    feedbackCmdMsg.result + ", timestamp = " + feedbackCmdMsg.timeStamp + ", cid = " +
                    feedbackCmdMsg.clientId
        )
    }
}
