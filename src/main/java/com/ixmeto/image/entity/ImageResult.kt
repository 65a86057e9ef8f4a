/*
 * Describes an image result; thumbPath is the only field that may be null.
 */
package com.ixmeto.image.entity

data class ImageResult(val fileName: String,
                       val type: String,
                       val path: String,
                       val thumbPath: String?)
