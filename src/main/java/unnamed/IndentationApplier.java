/*
 * Recomputes indentation spans across every paragraph of an editor's text. For each paragraph it
 * sums the values of the indentation spans already there. When the paragraph lies in the
 * selection, it shifts that sum by one indent width. It then queues the existing spans and, when
 * the total is positive, a new span with that total. The queue is applied only after every
 * paragraph has been examined.
 */
package unnamed;

import android.text.Editable;
import android.text.Spannable;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.spans.IntendationSpan;

import java.util.ArrayList;
import java.util.List;

public class IndentationApplier extends IndentationAction {

    @Override
    public void applyIndentation(RTEditText rtEditText, SelectionRange selectionRange, Boolean increase) {
        Editable e = rtEditText.getText();

        List<SpanEntry> spansToApply = new ArrayList<SpanEntry>();

        List<Paragraph> paragraphs = Paragraph.split(rtEditText.getText());
        for (Paragraph paragraph : paragraphs) {

            // first delete all indentation spans from the paragraph
            Object[] spans = findSpans(e, paragraph);
            boolean found = spans != null && spans.length > 0;

            // Several spans on one paragraph add up: spans of 20 and 20 give 40.
            int oldIndentation = 0;
            if (found) {
                for (Object span : spans) {
                    SpanEntry spanEntry = new SpanEntry(span, paragraph, true);
                    spansToApply.add(spanEntry);
                    IntendationSpan intendationSpan = (IntendationSpan) span;
                    oldIndentation += intendationSpan.getValue();
                }
            }

            // second, we apply a new intendation span
            int add = increase == null ? 0 : (increase ? 1 : -1) * indentWidth();

            // check whether we actually want to apply the new span at all
            if (!paragraph.isInRange(selectionRange)) {
                // Paragraphs outside the selection keep their summed indentation unchanged.
                add = 0;
            }

            int newIndendation = oldIndentation + add;
            // If indentWidth() returned 20, a paragraph at 20 that is decreased reaches 0, so no
            // new span is queued.
            if (newIndendation > 0) {
                IntendationSpan intendationSpan = new IntendationSpan(newIndendation, paragraph.getColor(), paragraph.getGap(), paragraph.getRadius());
                SpanEntry spanEntry = new SpanEntry(intendationSpan, paragraph, false);
                spansToApply.add(spanEntry);
            }
        }
        // apply the changes
        for (SpanEntry spanEntry : spansToApply) {
            // Applying after the loop means findSpans sees the unchanged text for every paragraph.
            spanEntry.apply(e);
        }
    }

    @Override
    public IntendationSpan[] getIndentationSpans(Spannable text, SelectionRange selectionRange) {
        // Returns every indentation span overlapping the selection range, not only those of one
        // paragraph.
        return text.getSpans(selectionRange.getStart(), selectionRange.getEnd(), IntendationSpan.class);
    }

}
