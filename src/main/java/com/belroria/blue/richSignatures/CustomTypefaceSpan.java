/*
 * Span that imposes one Typeface on its text for both drawing and measuring, so widths match what
 * is drawn, faking bold or italic the new face lacks.
 */
package com.belroria.blue.richSignatures;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    public final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    public static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Style bits the old typeface had but tf lacks must be simulated: old BOLD_ITALIC (3) with
        // tf BOLD (1) gives 3 & ~1 = 2, so only italic is faked, by skewing.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
