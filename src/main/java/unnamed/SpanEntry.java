package unnamed;

import android.text.Spannable;
import android.text.Spanned;

/**
 * One change of a paragraph style: a span to take off the text, or one to put on it over a
 * paragraph.
 */
public class SpanEntry {
    public final Object span;
    public final Paragraph paragraph;
    public final boolean remove;

    public SpanEntry(Object span, Paragraph paragraph, boolean remove) {
        this.span = span;
        this.paragraph = paragraph;
        this.remove = remove;
    }

    /**
     * Removes the span, or sets it over the paragraph. A paragraph span on an empty last
     * paragraph is inclusive at both ends so that text typed there takes it.
     */
    public void apply(Spannable text) {
        if (remove) {
            text.removeSpan(span);
            return;
        }
        int start = Math.max(0, Math.min(paragraph.getStart(), text.length()));
        int end = Math.max(start, Math.min(paragraph.getEnd(), text.length()));
        int flags = paragraph.isEmpty() && paragraph.isLast()
                ? Spanned.SPAN_INCLUSIVE_INCLUSIVE
                : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        text.setSpan(span, start, end, flags);
    }
}
