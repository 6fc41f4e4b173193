/*
 * Reads and sets the absolute font size of text in a rich text editor by managing AbsoluteSizeSpan
 * objects on its Spannable. getValues reports the sizes found over a range, apply replaces the
 * sizes over the current selection, and both find their spans through getSpans.
 */
package unnamed;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.onegravity.rteditor.RTEditText;

import java.util.ArrayList;
import java.util.List;

public class FontSizeSpanStyle
        extends SpanSearcher<Integer> {

    @Override
    public List<Integer> getValues(RTEditText rte_editText, int start) {
        SelectionRange selection = rangeFor(rte_editText, start);
        List<Integer> list = new ArrayList<>();
        AbsoluteSizeSpan[] spans = getSpans(rte_editText.getText(), selection);

        for (AbsoluteSizeSpan span : spans) {
            list.add(span.getSize());
        }
        return list;
    }

    @Override
    public void apply(RTEditText rte_editText, Integer font) {
        SelectionRange selection = new SelectionRange(rte_editText);
        Spannable spannable = rte_editText.getText();
        AbsoluteSizeSpan[] parentSpans = getSpans(spannable, selection);

        // Each size span that reaches past the selection is cut: a size-20 span over 0–10 with
        // selection 3–6 leaves new size-20 spans over 0–3 and 6–10, and the original span is
        // removed.
        for (AbsoluteSizeSpan parentSpan : parentSpans) {
            int parentStart = spannable.getSpanStart(parentSpan);
            if (parentStart < selection.start()) {
                spannable.setSpan(new AbsoluteSizeSpan(parentSpan.getSize()), parentStart,
                        selection.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int parentEnd = spannable.getSpanEnd(parentSpan);
            if (parentEnd > selection.end()) {
                spannable.setSpan(new AbsoluteSizeSpan(parentSpan.getSize()), selection.end(),
                        parentEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            spannable.removeSpan(parentSpan);
        }

        // A null font only clears sizes. An empty selection uses INCLUSIVE_INCLUSIVE so that text
        // typed at the caret picks up the size; otherwise, text typed right after the selection
        // extends the span.
        if (font != null) {
            spannable.setSpan(new AbsoluteSizeSpan(font), selection.start(), selection.end(),
                    selection.start() == selection.end() ?
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public AbsoluteSizeSpan[] getSpans(Spannable spannable, SelectionRange selection) {
        return spannable.getSpans(selection.start(), selection.end(), AbsoluteSizeSpan.class);
    }

}
