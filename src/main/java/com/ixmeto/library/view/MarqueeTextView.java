/*
 * Text view that scrolls its single line of text sideways with no repeat limit. Each constructor
 * applies the same marquee settings, and focus is always reported as held, so the scroll runs even
 * when the view has no real focus.
 */
package com.ixmeto.library.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯TextView
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        configureMarquee();
    }

    /**
     * Final, so a subclass cannot change what the constructors call while the object is still
     * being built.
     */
    public final void configureMarquee() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1); // Infinite repeats
    }

    @Override
    public boolean isFocused() {
        return true; // Always focused for marquee
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureMarquee();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureMarquee();
    }
}
