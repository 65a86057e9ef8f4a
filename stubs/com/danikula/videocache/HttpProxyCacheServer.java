// Stand-in for danikula's videocache (not served): a video is played from the network the first
// time while a copy is saved in the app's cache; later plays use the saved copy.
package com.danikula.videocache;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

public class HttpProxyCacheServer {
    private final File cacheDir;

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
        cacheDir.mkdirs();
    }

    /**
     * The library returns a local proxy URL that streams and caches in one download; this stub
     * returns the original URL and fetches a second copy in the background.
     */
    public String getProxyUrl(String url) {
        File cached = new File(cacheDir, name(url));
        if (cached.isFile()) {
            return cached.toURI().toString();
        }
        new Thread(() -> save(url, cached)).start();
        return url;
    }

    private static void save(String url, File target) {
        File part = new File(target.getPath() + ".download");
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            part.delete();
            return;
        }
        part.renameTo(target);
    }

    private static String name(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return Integer.toHexString(url.hashCode());
        }
    }
}
