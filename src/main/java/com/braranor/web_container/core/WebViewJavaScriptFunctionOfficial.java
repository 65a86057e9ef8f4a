/*
 * Subclasses decide what native code does with each string the page posts.
 */
package com.braranor.web_container.core;

/**
 * 注入给H5的JS对象：H5通过 {name}.postMessage(string) 调用原生
 */
public abstract class WebViewJavaScriptFunctionOfficial {
    public abstract void postMessage(String message);
}
