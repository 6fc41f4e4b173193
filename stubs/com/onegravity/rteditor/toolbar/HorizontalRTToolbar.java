package com.onegravity.rteditor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the rich-text editor library's HorizontalRTToolbar (not served by any registry
 * here): the formatting buttons of the editor laid out in one row.
 */
public class HorizontalRTToolbar extends LinearLayout {

    public HorizontalRTToolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public HorizontalRTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public HorizontalRTToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }
}
