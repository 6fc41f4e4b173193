package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.onegravity.rteditor.RTEditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpanSearcherTest {

    /** Finds bold spans, as an editor effect would. */
    static class BoldSearcher extends SpanSearcher<Boolean> {
        @Override
        public Object[] getSpans(Spannable text, SelectionRange range) {
            return text.getSpans(range.start(), range.end(), StyleSpan.class);
        }

        @Override
        public List<Boolean> getValues(RTEditText editor, int flags) {
            return null;
        }

        @Override
        public void apply(RTEditText editor, Boolean value) {
        }
    }

    private static StyleSpan bold(Spannable text, int start, int end, int flags) {
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        text.setSpan(span, start, end, flags);
        return span;
    }

    @Test
    public void touchingSpansMatchOnlyOnTheirInclusiveSide() {
        Spannable text = new SpannableString("0123456789abcdef");
        SelectionRange selection = new SelectionRange(5, 10);
        BoldSearcher searcher = new BoldSearcher();
        assertTrue(searcher.isSpanInRange(text, selection, bold(text, 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)));
        assertFalse(searcher.isSpanInRange(text, selection, bold(text, 11, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE)));
        assertTrue(searcher.isSpanInRange(text, selection, bold(text, 2, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)));
        assertFalse(searcher.isSpanInRange(text, selection, bold(text, 2, 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)));
        assertTrue(searcher.isSpanInRange(text, selection, bold(text, 10, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)));
        assertFalse(searcher.isSpanInRange(text, selection, bold(text, 10, 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)));
        assertTrue(searcher.isSpanInRange(text, selection, bold(text, 10, 12, Spanned.SPAN_INCLUSIVE_INCLUSIVE)));
    }

    @Test
    public void removingReportsHowFarTheSpansReached() {
        Spannable text = new SpannableString("0123456789abcdef");
        bold(text, 2, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bold(text, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SelectionRange selection = new SelectionRange(5, 10);
        SpanSearcher.Range range = new BoldSearcher().removeSpansInRange(text, selection, selection);
        assertEquals("[2, 14]", range.toString());
        assertEquals(0, text.getSpans(0, text.length(), StyleSpan.class).length);

        bold(text, 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        range = new BoldSearcher().removeSpansInRange(text, selection, selection);
        assertEquals(Integer.MAX_VALUE, range.start);
        assertEquals(-1, range.end);
    }

    @Test
    public void editorRemovalUsesTheSelectionOrTheWholeText() {
        RTEditText editor = new RTEditText(RuntimeEnvironment.getApplication());
        editor.setText("bold words here");
        Spannable text = editor.getText();
        bold(text, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bold(text, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BoldSearcher searcher = new BoldSearcher();

        editor.setSelection(0, 3);
        searcher.removeSpans(editor);
        assertEquals(1, text.getSpans(0, text.length(), StyleSpan.class).length);

        // The span at 10..14 only touches the selection 5..10; an inclusive end reaches it.
        editor.setSelection(5, 10);
        assertFalse(searcher.hasSpans(editor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE));
        assertFalse(searcher.hasSpans(editor, Spanned.SPAN_INCLUSIVE_EXCLUSIVE));
        assertTrue(searcher.hasSpans(editor, Spanned.SPAN_EXCLUSIVE_INCLUSIVE));

        editor.setSelection(15);
        searcher.removeSpans(editor);
        assertEquals(0, text.getSpans(0, text.length(), StyleSpan.class).length);
    }
}
