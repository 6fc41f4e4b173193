package unnamed;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * One paragraph of an editor's text: the range from its first character up to and including the
 * line break that ends it (the last paragraph ends at the end of the text). It carries the colour,
 * gap and radius that a span made for it takes over.
 */
public class Paragraph extends SelectionRange {
    public final boolean isFirst;
    public final boolean isLast;
    public final int color;
    public final int gap;
    public final int radius;

    public Paragraph(int start, int end, boolean isFirst, boolean isLast) {
        this(start, end, isFirst, isLast, Color.TRANSPARENT, 0, 0);
    }

    public Paragraph(int start, int end, boolean isFirst, boolean isLast, int color, int gap, int radius) {
        super(start, end);
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.color = color;
        this.gap = gap;
        this.radius = radius;
    }

    /**
     * Splits the text into paragraphs at its line breaks. An empty text gives one empty paragraph,
     * and a text ending with a line break gives an empty last paragraph after it.
     */
    public static List<Paragraph> split(CharSequence text) {
        List<Paragraph> paragraphs = new ArrayList<>();
        int length = text == null ? 0 : text.length();
        int start = 0;
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '\n') {
                paragraphs.add(new Paragraph(start, i + 1, start == 0, false));
                start = i + 1;
            }
        }
        paragraphs.add(new Paragraph(start, length, start == 0, true));
        return paragraphs;
    }

    /**
     * Whether the paragraph is touched by the range: they overlap, or the range is a cursor that
     * stands inside the paragraph or at its end (the end of the last paragraph counts too).
     */
    public boolean isInRange(SelectionRange range) {
        if (range == null) {
            return false;
        }
        if (range.isEmpty()) {
            int cursor = range.getStart();
            return cursor >= start && (cursor < end || (isLast && cursor == end));
        }
        return range.getStart() < end && range.getEnd() > start;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public int getColor() {
        return color;
    }

    public int getGap() {
        return gap;
    }

    public int getRadius() {
        return radius;
    }
}
