package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.SpannableString;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BulletSpanTest {

    static class RecordingCanvas extends Canvas {
        int paths;
        float dx;
        float dy;
        Paint.Style style;

        @Override
        public void translate(float dx, float dy) {
            this.dx = dx;
            this.dy = dy;
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            paths++;
            style = paint.getStyle();
        }
    }

    @Test
    public void oneFilledBulletAtTheStartOfItsParagraph() {
        BulletSpan span = new BulletSpan(30, false, false, false);
        SpannableString text = new SpannableString("first line\nsecond");
        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RecordingCanvas canvas = new RecordingCanvas();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        span.drawLeadingMargin(canvas, paint, 10, 1, 0, 45, 60, text, 0, 11, true, null);
        span.drawLeadingMargin(canvas, paint, 10, 1, 60, 105, 120, text, 11, 17, false, null);

        assertEquals(1, canvas.paths);
        assertEquals(Paint.Style.FILL, canvas.style);
        assertEquals(Paint.Style.STROKE, paint.getStyle());
        // Radius (45 - 0) / 9 = 5: centre at 10 + 5, halfway down 0..60.
        assertEquals(15f, canvas.dx, 0f);
        assertEquals(30f, canvas.dy, 0f);
    }

    @Test
    public void smallLinesKeepAMinimumRadius() {
        BulletSpan span = new BulletSpan(30, false, false, false);
        SpannableString text = new SpannableString("x");
        text.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RecordingCanvas canvas = new RecordingCanvas();
        span.drawLeadingMargin(canvas, new Paint(), 100, -1, 0, 9, 20, text, 0, 1, true, null);
        assertEquals(96f, canvas.dx, 0f);
    }

    @Test
    public void suppressedSpanTakesNoMarginAndDrawsNothing() {
        BulletSpan suppressed = new BulletSpan(30, true, false, true);
        assertEquals(0, suppressed.getLeadingMargin(true));
        assertEquals(30, new BulletSpan(30, true, true, true).getLeadingMargin(true));
        SpannableString text = new SpannableString("x");
        text.setSpan(suppressed, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        RecordingCanvas canvas = new RecordingCanvas();
        suppressed.drawLeadingMargin(canvas, new Paint(), 0, 1, 0, 45, 60, text, 0, 1, true, null);
        assertEquals(0, canvas.paths);
    }
}
