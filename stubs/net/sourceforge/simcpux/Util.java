// Stand-in for the WeChat SDK demo's Util (demo code, no artifact): a bitmap as PNG bytes.
package net.sourceforge.simcpux;

import android.graphics.Bitmap;
import java.io.ByteArrayOutputStream;

public class Util {
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
