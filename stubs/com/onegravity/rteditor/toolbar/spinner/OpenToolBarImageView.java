package com.onegravity.rteditor.toolbar.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the rich-text editor library's OpenToolBarImageView (not served by any registry
 * here): the image button that opens the formatting toolbar; its clicks go to its click listener.
 */
public class OpenToolBarImageView extends ImageView {

    public OpenToolBarImageView(Context context) {
        super(context);
        setClickable(true);
    }

    public OpenToolBarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public OpenToolBarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }
}
