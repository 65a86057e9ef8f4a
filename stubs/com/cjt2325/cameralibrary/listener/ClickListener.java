// Stand-in for the cjt2325 camera library (jcenter only, not served): a button tap.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
