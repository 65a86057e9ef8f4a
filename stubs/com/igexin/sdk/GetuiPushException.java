// Stand-in for Getui's push SDK (a push service, not served): a wrong integration (checkManifest).
package com.igexin.sdk;

public class GetuiPushException extends Exception {
    public GetuiPushException(String message) {
        super(message);
    }
}
