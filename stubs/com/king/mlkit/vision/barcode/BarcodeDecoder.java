// Stand-in for the MLKit barcode library (ML Kit runs native code for a device): decoding is handed
// on to ZXing.
package com.king.mlkit.vision.barcode;

import android.graphics.Bitmap;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDecoder {
    /** The codes in the bitmap (empty when there is none) for the given ML Kit format mask. */
    public static List<Barcode> decode(Bitmap bitmap, int format) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (format == Barcode.FORMAT_QR_CODE) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        }
        List<Barcode> barcodes = new ArrayList<>();
        try {
            // ZXing's MultiFormatReader yields at most one code, so this list holds zero or one
            // entry. ML Kit's scanner returns every code it finds in the image.
            String text = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
            barcodes.add(new Barcode(text));
        } catch (NotFoundException e) {
            return barcodes;
        }
        return barcodes;
    }

    public static void process(Bitmap bitmap, Analyzer.OnAnalyzeListener<List<Barcode>> listener, int format) {
        if (bitmap == null) {
            listener.onFailure();
            return;
        }
        listener.onSuccess(decode(bitmap, format));
    }
}
