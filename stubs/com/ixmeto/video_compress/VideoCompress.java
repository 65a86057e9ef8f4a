// Stand-in for the maker's video_compress module (not here; only dead code calls it). Compressing
// needs the device's codecs: the stand-in copies the video as it is.
package com.ixmeto.video_compress;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCompress {
    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
        listener.onStart();
        try (FileInputStream in = new FileInputStream(srcPath); FileOutputStream out = new FileOutputStream(destPath)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            listener.onFail();
            return;
        }
        listener.onProgress(100f);
        listener.onSuccess();
    }
}
