/*
 * Rewrites HTML text by injecting two script blocks and also reads and writes the HTML files
 * involved. Callers first register the script suppliers through init, and can set the replacement
 * settings through initReplacedNodeConfig. getNewHtmlContent then parses the page with Jsoup,
 * inserts one supplier's script at the top of head and the other's at the top of body, and returns
 * the serialized document. readFileByLines and createNewLocalHtml handle the reading of the source
 * and the writing of the result, and checkHtml pulls out the body of the first inline script.
 */
package com.talderex.lib_offline_res_match.core.util

import com.talderex.lib_offline_res_match.core.MatchLogPrintHelper

import java.io.BufferedReader
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

import org.jsoup.Jsoup
import org.jsoup.nodes.DataNode
import org.jsoup.nodes.Element

object HtmlFileRebuildUtil {

    /**
     * Both suppliers default to returning an empty string, so calling getNewHtmlContent before
     * init inserts empty script elements.
     */
    var getNewScriptFunc: () -> String = { "" }
    var getNewScriptFunc2: () -> String = { "" }

    var replacedScriptTag: String = ""
    var replaceContent: String = ""

    /**
     * Appends a newline after every line, including the last one, and returns an empty string if
     * reading throws an IOException.
     */
    fun readFileByLines(inputStream: InputStream): String {
        var reader: BufferedReader? = null
        val sbf = StringBuilder()
        try {
            reader = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                sbf.append(line)
                sbf.append("\n")
            }
            return sbf.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (_: IOException) {
            }
        }

        return ""
    }

    fun checkHtml(res: String): String {
        // The search is case-sensitive, so a tag written as "<SCRIPT>" is not found, and in that
        // case the result is Int.MAX_VALUE as text rather than script content.
        val sIdx = res.indexOf("<script>", 0, false)
        if (sIdx == -1) {
            return Int.MAX_VALUE.toString()
        }

        // 8 is the length of "<script>". For "a<script>x=1</script>", sIdx is 1, res1 is
        // "x=1</script>", and the method returns "x=1".
        val res1 = res.substring(sIdx + 8)
        val eIdx = res1.indexOf("</script>", 0, false)
        val needToReplace = res1.substring(0, eIdx)

        MatchLogPrintHelper.d("readFileByLines", "needToReplace -> $needToReplace")

        return needToReplace
    }

    /**
     * The path is built by joining the two strings directly, so folderStr must end with a
     * separator. The file is overwritten, not appended to.
     */
    fun createNewLocalHtml(folderStr: String, htmlContent: String, fileName: String) {
        var writer1: FileWriter? = null
        try {
            val folder = File(folderStr)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val create = File("$folderStr$fileName")
            writer1 = FileWriter(create, false)
            writer1.append(htmlContent)
            writer1.flush()
        } finally {
            try {
                writer1?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getNewScript(): String {
        return getNewScriptFunc.invoke()
    }

    private fun getNewScript2(): String {
        return getNewScriptFunc2.invoke()
    }


    fun init(getNewScriptFunc: () -> String, getNewScriptFunc2: () -> String) {
        this.getNewScriptFunc = getNewScriptFunc
        this.getNewScriptFunc2 = getNewScriptFunc2
    }

    fun initReplacedNodeConfig(replacedScriptTag: String, replaceContent: String) {
        this.replacedScriptTag = replacedScriptTag
        this.replaceContent = replaceContent
    }

    /**
     * Replaces only the first supplier and leaves any second supplier that was set earlier in
     * place.
     */
    fun init(getNewScriptFunc: () -> String) {
        this.getNewScriptFunc = getNewScriptFunc
    }

    /**
     * The head script is inserted first and the body script second, and each goes in at index 0.
     * The same two steps are also applied in each fallback case where head or body is missing.
     */
    fun getNewHtmlContent(oriHtmlContent: String, projectName: String = ""): String {
        val document = Jsoup.parse(oriHtmlContent)
        // getNewScript提供的js，放在head标签内的最前面（没有head时放在body内）
        val jsContent = getNewScript()
        // 创建一个新的<script>元素
        val newScript = Element("script").appendChild(DataNode(jsContent))
        if (document.head() != null) {
            // 将新的<script>元素添加到<head>中的第一位
            document.head().insertChildren(0, newScript)
        } else if (document.body() != null){
            document.body().insertChildren(0, newScript)
        }else{
            throw RuntimeException("HTML文件没有head也没有body，错误文件!! " + projectName)
        }

        // getNewScript2提供的js，放在body标签内的最前面（没有body时放在head内）
        val jsContent2 = getNewScript2()
        val newScript2 = Element("script").appendChild(DataNode(jsContent2))
        if (document.body() != null) {
            document.body().insertChildren(0, newScript2)
        } else if (document.head() != null) {
            document.head().insertChildren(0, newScript2)
        }else{
            throw RuntimeException("HTML文件没有head也没有body，错误文件!! " + projectName)
        }

        // This loop only logs the src of every script element, and an inline script logs an empty
        // src.
        val scriptEles = document.select("script")
        for (scriptEle in scriptEles) {
            val src = scriptEle.attr("src")
            MatchLogPrintHelper.d("scriptEle", src)
        }

        // Serializes the whole rebuilt document, including the html, head and body wrappers that
        // Jsoup adds.
        val afterReplaceXml = document.toString()
        MatchLogPrintHelper.d("readFileByLines", "更换之后，整个xml的内容是 -> $afterReplaceXml")
        return afterReplaceXml
    }
}
