// Stand-in for the cjt2325 camera library (jcenter only, not served; the camera is a device): the
// capture view with its settings and listeners. capture(), record() and the left/right buttons are
// the user's taps; the camera device stand-in gives a plain frame of the view's size, and a
// recording is a file written to the video path.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private String saveVideoPath = "";
    private int features = BUTTON_STATE_BOTH;
    private int duration = 10;
    private String tip = "";
    private int mediaQuality;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        super(context);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
        new File(path).mkdirs();
    }

    public void setFeatures(int state) {
        features = state;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(ClickListener listener) {
        rightClickListener = listener;
    }

    /**
     * Empty here, so no preview ever starts. The library opens the camera in onResume and releases
     * it in onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public String getTip() {
        return tip;
    }

    /** A tap on the capture button: a picture when the features allow one. */
    public void capture() {
        if (features != BUTTON_STATE_ONLY_RECORDER && cameraListener != null) {
            cameraListener.captureSuccess(frame());
        }
    }

    /** A long press on the capture button: a recording saved under the video path, when allowed. */
    public void record() {
        if (features == BUTTON_STATE_ONLY_CAPTURE || cameraListener == null) {
            return;
        }
        // The duration setting is never applied, and every recording is the same short header.
        File video = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        cameraListener.recordSuccess(video.getAbsolutePath(), frame());
    }

    public void clickLeft() {
        if (leftClickListener != null) {
            leftClickListener.onClick();
        }
    }

    public void clickRight() {
        if (rightClickListener != null) {
            rightClickListener.onClick();
        }
    }

    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        return bitmap;
    }
}
