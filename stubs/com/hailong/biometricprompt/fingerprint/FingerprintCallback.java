// Stand-in for the BiometricPrompt fingerprint library (JitPack only, not served): the outcomes.
package com.hailong.biometricprompt.fingerprint;

public interface FingerprintCallback {
    void onHwUnavailable();

    void onNoneEnrolled();

    void onSucceeded();

    void onFailed();

    void onUsepwd();

    void onCancel();
}
