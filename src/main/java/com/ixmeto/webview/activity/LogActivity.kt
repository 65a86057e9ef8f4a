/*
 * Displays native log entries from XsLog in a list with a filter box, a switch between error and
 * debug logs, and buttons that jump to the top or bottom. Each reload asks XsLog for a list
 * filtered by the current text, hands it to the adapter, refreshes it and jumps to the last row.
 * The adapter shortens long messages, colours each row by level, and copies the full message to
 * the clipboard on tap.
 */
package com.ixmeto.webview.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixmeto.library.base.BaseActivity
import com.ixmeto.library.utils.LogEntry
import com.ixmeto.library.utils.LogLevel
import com.ixmeto.library.utils.ToastUtil
import com.ixmeto.library.utils.XsLog
import com.ixmeto.webview.PageHandler
import com.ixmeto.webview.R
import com.ixmeto.webview.databinding.ActivityLogBinding
import com.ixmeto.webview.handler.PageHandlerProvider

open class LogActivity : BaseActivity(), PageHandlerProvider {

    private val binding by lazy {
        return@lazy ActivityLogBinding.inflate(layoutInflater)
    }

    override fun getContentView(): View {
        return binding.root
    }

    override fun getBaseActivity(): BaseActivity {
        return this
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun initView() {
        binding.rvLog
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun createPageHandler(): PageHandler {
        return PageHandler(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.xsToolbar.setToolbarColor("#FFFFFF")
        binding.xsToolbar.setRefreshButtonVisibility(View.GONE)
        binding.xsToolbar.setTitle("原生日志")
        // The screen opens on debug logs with an empty filter.
        val adapter = LogAdapter(XsLog.getDebugLog(""))
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Stacking from the end fills the list from the bottom, so a short log sits against the
        // lower edge and the last entry shows first.
        linearLayoutManager.setStackFromEnd(true)
        binding.rvLog.layoutManager = linearLayoutManager
        binding.rvLog.adapter = adapter
        binding.etLog.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The switch state picks the source on each keystroke: on gives error logs, off
                // gives debug logs, and the typed text is passed as the filter.
                val list = if (binding.swLog.isChecked) {
                    XsLog.getErrorLog(s.toString())
                } else {
                    XsLog.getDebugLog(s.toString())
                }
                adapter.updateData(list)
                adapter.notifyDataSetChanged()
                linearLayoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, Int.MIN_VALUE)
            }
        })
        // Setting this before the listener is attached keeps this assignment from triggering a
        // reload.
        binding.swLog.isChecked = false
        binding.swLog.setOnCheckedChangeListener { compoundButton, b ->
            binding.etLog.setText("")
            val list = if (b) {
                XsLog.getErrorLog("")
            } else {
                XsLog.getDebugLog("")
            }
            adapter.updateData(list)
            adapter.notifyDataSetChanged()
            linearLayoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, Int.MIN_VALUE)
        }
        binding.ivTop.setOnClickListener {
            binding.rvLog.smoothScrollToPosition(0)
        }
        binding.ivBottom.setOnClickListener {
            // Stopping first halts any smooth scroll started by the top button, so it cannot carry
            // on past the jump to the last row.
            binding.rvLog.stopScroll()
            linearLayoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, Int.MIN_VALUE)
        }
    }

    /**
     * Holds a replaceable list reference; callers must notify after updateData because the setter
     * itself triggers no redraw.
     */
    private inner class LogAdapter(private var items: List<LogEntry>) : RecyclerView.Adapter<LogAdapter.LogViewHolder>() {

        inner class LogViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView

            init {
                textView = itemView.findViewById(R.id.tv_log)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
            val view =
                LayoutInflater.from(this@LogActivity).inflate(R.layout.layout_log_item, parent, false)
            return LogViewHolder(view)
        }

        override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
            val log = items[position]
            // 过长的日志只显示前500个字符
            if (log.message.length > 500) {
                holder.textView.text = log.message.substring(0, 500) + ".........."
            } else {
                holder.textView.text = log.message
            }
            // This when has no else branch, so it compiles only while these four branches cover
            // every LogLevel.
            val color = when (log.level) {
                LogLevel.DEBUG -> Color.parseColor("#343B54")
                LogLevel.INFO -> Color.parseColor("#00007F")
                LogLevel.WARN -> Color.parseColor("#C7AB1A")
                LogLevel.ERROR -> Color.parseColor("#7F0000")
            }
            holder.textView.setTextColor(color)
            // The tap copies the whole message, not the shortened text shown in the row.
            holder.itemView.setOnClickListener {
                // A null clipboard service only shows a failure toast; otherwise the message is
                // set as the primary clip under a fixed label and a success toast follows.
                if (applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) != null) {
                    val clipboard =
                        applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("示例商城", log.message)
                    clipboard.setPrimaryClip(clip)
                    ToastUtil.show(
                        applicationContext,
                        "复制成功"
                    )
                } else {
                    ToastUtil.show(
                        applicationContext,
                        "获取剪切板管理器失败"
                    )
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Only swaps the reference, with no copy and no change notification.
         */
        fun updateData(items: List<LogEntry>) {
            this.items = items
        }
    }
}
