// Stand-in for Getui's push SDK (a push service, not served): receives the SDK's log lines.
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
