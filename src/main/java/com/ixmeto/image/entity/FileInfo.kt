package com.ixmeto.image.entity

/**
 * Pairs a file's name with its path.
 */
data class FileInfo(val fileName: String, val filePath: String)
