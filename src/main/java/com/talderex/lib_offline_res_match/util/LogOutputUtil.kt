/*
 * Collects log lines and passes each parsed one to FloatingLogService.updateLog as time, tag and
 * content. fetchSystemLog first has logcat dump its current buffer to a file, then parses that
 * file. fetchExactLog parses the file that writeExactLogByLine appends to, and that file's line
 * layout matches the parser. Both stop quietly on an IOException, keeping any lines already passed
 * on.
 */
package com.talderex.lib_offline_res_match.util

import android.os.Process
import com.blankj.utilcode.util.FileIOUtils
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.service.FloatingLogService
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * 描述：日志的采集与写入
 */
object LogOutputUtil {

    /**
     * 采集系统日志输出
     */
    fun fetchSystemLog() {
        val systemLogSavePath = OfflinePkgSaveSpUtil.systemLogSavePath
        try {
            // 1.记录debug到文件中
            val cmdList = ArrayList<String>()
            cmdList.add("logcat")
            cmdList.add("-d")
            cmdList.add("-v")
            cmdList.add("time")
            cmdList.add("-f")
            cmdList.add(systemLogSavePath)
            val process = Runtime.getRuntime().exec(cmdList.toTypedArray())
            // The -d option makes logcat dump the buffer and exit, so waiting here means the file
            // is complete before it is read back below.
            process.waitFor()

            // 2.打开文件，分析文件，写到flio中
            val read = BufferedReader(
                InputStreamReader(
                    FileInputStream(File(systemLogSavePath))
                ), 1024
            )
            var line = read.readLine()
            while (line != null) {
                // indexTag1 is the level letter just before '/', for example 'D' in "01-02
                // 10:00:00.123 D/Tag( 123): x"; a line with no '/' yields -2, and one with '/' at
                // index 1 yields 0: the check below skips both, as they have no time before it.
                val indexTag1 = line.indexOf('/') - 1
                val indexTag2 = line.indexOf('(')
                // When a line has no "):", this is -1 + 2 = 1, and the content becomes the whole
                // line minus its first character.
                val indexContent = line.indexOf("):") + 2
                if (indexTag1 > 0 && indexTag2 != -1 && indexTag2 > indexTag1) {
                    // For "01-02 10:00:00.123 D/Tag( 123): x", indexTag1 is 19, so time is
                    // characters 0 to 17, "01-02 10:00:00.123", without the trailing space. The
                    // tag runs up to '(' at 24, giving "D/Tag" with its level prefix. The content
                    // starts at 31, after "):", giving " x".
                    val time = line.substring(0, indexTag1 - 1)
                    val tag = line.substring(indexTag1, indexTag2)
                    val cnt = line.substring(indexContent)

                    FloatingLogService.updateLog(time, tag, cnt)
                }
                line = read.readLine()
            }
        } catch (e: IOException) {

        }
    }

    /**
     * 采集crash日志输出
     */
    fun fetchExactLog() {
        val exactLogSavePath = OfflinePkgSaveSpUtil.exactLogSavePath
        // 打开文件，分析文件，写到flio中
        try {
            val read = BufferedReader(
                InputStreamReader(
                    FileInputStream(File(exactLogSavePath))
                ), 1024
            )
            var line = read.readLine()
            while (line != null) {
                val indexTag1 = line.indexOf('/') - 1
                val indexTag2 = line.indexOf('(')
                val indexContent = line.indexOf("):") + 2
                if (indexTag1 > 0 && indexTag2 != -1 && indexTag2 > indexTag1) {
                    val time = line.substring(0, indexTag1 - 1)
                    val tag = line.substring(indexTag1, indexTag2)
                    val cnt = line.substring(indexContent)

                    FloatingLogService.updateLog(time, tag, cnt)
                }
                line = read.readLine()
            }
        } catch (e: IOException) {

        }
    }

    /**
     * 对拦截到的crash单条日志进行记录，以追加方式写入文件
     */
    fun writeExactLogByLine(logTag: String, logContent: String, filePath: String = OfflinePkgSaveSpUtil.exactLogSavePath) {
        // Each line gets the form "MM-dd HH:mm:ss.SSS D/tag(pid): content", which fetchExactLog
        // splits back into time, "D/tag" and content. The true argument appends instead of
        // overwriting.
        FileIOUtils.writeFileFromString(filePath,
            SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(Date())
                .plus(" D/$logTag(${Process.myPid()}): $logContent\n"), true)
    }
}
