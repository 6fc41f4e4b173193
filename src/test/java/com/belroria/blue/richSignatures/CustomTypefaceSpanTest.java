package com.belroria.blue.richSignatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTypefaceSpanTest {

    /** Keeps the fake-bold request, which the test host's paint does not hold. */
    static class RecordingPaint extends TextPaint {
        boolean fakeBold;

        @Override
        public void setFakeBoldText(boolean fakeBold) {
            this.fakeBold = fakeBold;
        }
    }

    @Test
    public void plainFontOverBoldItalicTextFakesTheMissingStyles() {
        Typeface plain = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        RecordingPaint paint = new RecordingPaint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        new CustomTypefaceSpan("serif", plain).updateDrawState(paint);
        assertSame(plain, paint.getTypeface());
        assertTrue(paint.fakeBold);
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);
    }

    @Test
    public void stylesTheFontHasAreNotFaked() {
        RecordingPaint paint = new RecordingPaint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        new CustomTypefaceSpan("serif", Typeface.create(Typeface.SERIF, Typeface.BOLD)).updateMeasureState(paint);
        assertFalse(paint.fakeBold);
        assertEquals(0f, paint.getTextSkewX(), 0f);

        RecordingPaint fresh = new RecordingPaint();
        fresh.setTypeface(null);
        new CustomTypefaceSpan("serif", Typeface.SERIF).updateDrawState(fresh);
        assertFalse(fresh.fakeBold);
    }
}
