// Stand-in for the BiometricPrompt fingerprint library (JitPack only, not served; the sensor is a
// device): checks the device's fingerprint hardware and enrolment, then shows a prompt (cancel, and
// "use password" when visible) on the main thread and reports the sensor's answer.
package com.hailong.biometricprompt.fingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

@SuppressWarnings("deprecation")
public class FingerprintVerifyManager {

    public static class Builder {
        private final Activity activity;
        private int fingerprintColor;
        private int cancelTextColor;
        /**
         * fingerprintColor, cancelTextColor and enableAndroidP are stored but never read in this
         * stub; the library colours its prompt with them and uses BiometricPrompt on Android P
         * when enableAndroidP is set.
         */
        private boolean enableAndroidP;
        private boolean usepwdVisible;
        private FingerprintCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder fingerprintColor(int color) {
            fingerprintColor = color;
            return this;
        }

        public Builder cancelTextColor(int color) {
            cancelTextColor = color;
            return this;
        }

        public Builder enableAndroidP(boolean enable) {
            enableAndroidP = enable;
            return this;
        }

        public Builder usepwdVisible(boolean visible) {
            usepwdVisible = visible;
            return this;
        }

        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        public FingerprintVerifyManager build() {
            new Handler(Looper.getMainLooper()).post(this::verify);
            return new FingerprintVerifyManager();
        }

        private void verify() {
            FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
            if (manager == null || !manager.isHardwareDetected()) {
                callback.onHwUnavailable();
                return;
            }
            if (!manager.hasEnrolledFingerprints()) {
                callback.onNoneEnrolled();
                return;
            }
            CancellationSignal cancel = new CancellationSignal();
            AlertDialog.Builder prompt = new AlertDialog.Builder(activity)
                    .setTitle("指纹验证")
                    .setCancelable(false)
                    .setNegativeButton("取消", (dialog, which) -> {
                        cancel.cancel();
                        callback.onCancel();
                    });
            if (usepwdVisible) {
                prompt.setPositiveButton("使用密码", (dialog, which) -> {
                    cancel.cancel();
                    callback.onUsepwd();
                });
            }
            AlertDialog dialog = prompt.show();
            manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dialog.dismiss();
                    callback.onSucceeded();
                }

                @Override
                public void onAuthenticationFailed() {
                    callback.onFailed();
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }
}
