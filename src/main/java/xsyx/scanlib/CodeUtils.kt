/*
 * Reads a barcode or QR code from an image. The stream behind the URI is decoded to a bitmap, its
 * pixels feed ZXing's RGB luminance source, and a hybrid binarizer passes them to a multi-format
 * reader run with TRY_HARDER. An image that doesn't decode, or that holds no code, gives null.
 */
package xsyx.scanlib

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * 识别图片里的二维码/条形码
 */
object CodeUtils {

    /**
     * 识别uri指向的图片，返回码的内容；图片读不出或没有码时为null
     */
    fun parseCode(context: Context, uri: Uri): String? {
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
        // The array holds one int per pixel, so a 4000×3000 image needs 12,000,000 ints (about 48
        // MB) on top of the bitmap.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: NotFoundException) {
            null
        }
    }
}
