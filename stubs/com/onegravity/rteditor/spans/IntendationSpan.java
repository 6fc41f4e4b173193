package com.onegravity.rteditor.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Stand-in for the rich-text editor library's indentation span (not served by any registry here):
 * indents each line of its paragraphs by its value in pixels. It also keeps the colour, gap and
 * radius of the paragraph it was made for.
 */
public class IntendationSpan implements LeadingMarginSpan {
    public final int indentation;
    public final int color;
    public final int gap;
    public final int radius;

    public IntendationSpan(int indentation, int color, int gap, int radius) {
        this.indentation = indentation;
        this.color = color;
        this.gap = gap;
        this.radius = radius;
    }

    /** The indentation in pixels. */
    public int getValue() {
        return indentation;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return indentation;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // An indentation is blank space: nothing to draw.
    }
}
