/*
 * Browses external storage one folder at a time in a plain ListView. The chosen file is handed
 * back through the PickerManager singleton: the shared list is emptied when the screen is created
 * and filled just before RESULT_OK. The back key climbs toward the storage root before it leaves
 * the screen.
 */
package com.ixmeto.filepicker

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.webkit.MimeTypeMap
import android.widget.ArrayAdapter
import android.widget.ListView
import java.io.File

/**
 * 选择一个本地文件：列出外部存储里的文件（进入目录，选中文件；有intent的type时只列这种文件），选中后放进PickerManager并返回RESULT_OK
 */
class FilePickerActivity : Activity() {

    private lateinit var listView: ListView
    /**
     * The folder shown now; the back key moves up from here.
     */
    private var currentDir: File = Environment.getExternalStorageDirectory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this)
        setContentView(listView)
        // Clearing first means a cancelled pick leaves the list empty instead of holding an
        // earlier result.
        PickerManager.getInstance().files.clear()
        show(currentDir)
    }

    private fun show(dir: File) {
        currentDir = dir
        // Only the files of the asked type (intent type, e.g. application/pdf; */* or none takes all), and the folders
        val type = intent.type?.takeUnless { it == "*/*" }
        // listFiles gives null for a folder that can't be read, and that folder shows as empty. A
        // file with no extension gets no MIME type, so it is listed only when every type is
        // allowed.
        val entries = dir.listFiles()?.filter { it.isDirectory || type == null || MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.extension) == type }
            ?.sortedBy { it.name }.orEmpty()
        // Folders get a trailing slash to tell them apart. Each label shares its index with
        // entries, so a tapped position maps straight back to its File.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries.map { if (it.isDirectory) "${it.name}/" else it.name })
        listView.setOnItemClickListener { _, _, position, _ ->
            val picked = entries[position]
            if (picked.isDirectory) {
                show(picked)
            } else {
                PickerManager.getInstance().files.add(PickerManager.FileEntity(picked.absolutePath))
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val parent = currentDir.parentFile
        // Back stops climbing at the storage root, or at the filesystem root where parentFile is
        // null; there it closes the screen.
        if (currentDir != Environment.getExternalStorageDirectory() && parent != null) {
            show(parent)
        } else {
            super.onBackPressed()
        }
    }
}
