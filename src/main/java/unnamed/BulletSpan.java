/*
 * Leading-margin span that reserves gapWidth pixels per line and draws a filled circle on the
 * span's first line, unless the constructor flags mark it suppressed, in which case it reserves
 * nothing and draws nothing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class BulletSpan implements LeadingMarginSpan {
    public static Path circlePath;
    public final int gapWidth;
    public final boolean suppressed;

    public BulletSpan(int i, boolean z, boolean z2, boolean z3) {
        this.gapWidth = i;
        this.suppressed = z && z3 && !z2;

        if (circlePath == null) {
            circlePath = new Path();
        }
    }

    public final void drawBullet(Canvas canvas, Paint paint, int i, int i2, int i3, int i4, int i5) {
        circlePath.reset();
        circlePath.addCircle(0.0f, 0.0f, (float) i5, Path.Direction.CW);
        canvas.save();
        // The centre sits one radius from x in direction dir, so the circle's edge touches x.
        canvas.translate((float) (i + (i2 * i5)), ((float) (i3 + i4)) / 2.0f);
        canvas.drawPath(circlePath, paint);
        canvas.restore();
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int i, int i2, int i3, int i4, int i5, CharSequence charSequence, int i6, int i7, boolean z, Layout layout) {
        Spanned spanned = (Spanned) charSequence;
        if (!this.suppressed && spanned.getSpanStart(this) == i6) {
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            // Radius is (baseline minus top) divided by 9, rounded, but at least 4: a 45-pixel
            // span gives 5, and 27 gives 3, so 4. The circle is centred halfway between top and
            // bottom.
            drawBullet(canvas, paint, i, i2, i3, i5, Math.max(Math.round(((float) (i4 - i3)) / 9.0f), 4));
            paint.setStyle(style);
        }
    }

    @Override
    public int getLeadingMargin(boolean z) {
        return this.suppressed ? 0 : this.gapWidth;
    }
}
