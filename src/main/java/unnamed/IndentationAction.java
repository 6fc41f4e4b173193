package unnamed;

import android.content.res.Resources;
import android.text.Spannable;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.spans.IntendationSpan;

/**
 * Changes the indentation of the editor's paragraphs by whole steps.
 */
public abstract class IndentationAction {
    /** One indentation step, in dp. */
    public static final int INDENT_STEP_DP = 28;

    /**
     * Indents the paragraphs inside the selection one step more (true) or less (false); null only
     * merges the spans each paragraph already has.
     */
    public abstract void applyIndentation(RTEditText editor, SelectionRange selection, Boolean increase);

    public abstract IntendationSpan[] getIndentationSpans(Spannable text, SelectionRange selection);

    /** The indentation spans of the text that the range touches. */
    public Object[] findSpans(Spannable text, SelectionRange selection) {
        return getIndentationSpans(text, selection);
    }

    /** One indentation step in pixels. */
    public int indentWidth() {
        return Math.round(INDENT_STEP_DP * Resources.getSystem().getDisplayMetrics().density);
    }
}
