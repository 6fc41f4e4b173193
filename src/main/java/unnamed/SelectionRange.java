package unnamed;

import android.widget.TextView;

/**
 * A range of text positions, start to end, such as the selection of an editor.
 */
public class SelectionRange {
    public final int start;
    public final int end;

    /**
     * A reversed range is put in order.
     */
    public SelectionRange(int start, int end) {
        this.start = Math.min(start, end);
        this.end = Math.max(start, end);
    }

    /**
     * The current selection of the given editor.
     */
    public SelectionRange(TextView editor) {
        this(editor.getSelectionStart(), editor.getSelectionEnd());
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean isEmpty() {
        return start == end;
    }

    /**
     * A copy widened by the given amounts on each side; the start stays at 0 or above.
     */
    public SelectionRange extend(int before, int after) {
        return new SelectionRange(Math.max(0, start - before), end + after);
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
