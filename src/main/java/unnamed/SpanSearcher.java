/*
 * Base for finding and removing spans of type T in an RTEditText. Subclasses supply getSpans,
 * which picks the spans for a range, along with getValues and apply. The shared methods build
 * ranges from the editor's selection, filter spans by overlap and span flags, and remove them.
 */
package unnamed;

import android.text.Spannable;

import com.onegravity.rteditor.RTEditText;

import java.util.ArrayList;
import java.util.List;

public abstract class SpanSearcher<T>
{
	public final void removeSpans(final RTEditText rteEditText) {
		final Spannable text = rteEditText.getText();
		final SelectionRange selectionRange = new SelectionRange(rteEditText);
		SelectionRange selectionRange2;
		// An empty selection widens the removal to the whole text.
		if (selectionRange.isEmpty()) {
			selectionRange2 = new SelectionRange(0, text.length());
		}
		else {
			selectionRange2 = selectionRange;
		}
		final Object[] spans = this.getSpans(text, selectionRange2);
		for (int length = spans.length, i = 0; i < length; ++i) {
			rteEditText.getText().removeSpan(spans[i]);
		}
	}
	
	public boolean hasSpans(final RTEditText rteEditText, final int n) {
		final Object[] spans = this.getSpans((Spannable) rteEditText.getText(), this.rangeFor(rteEditText, n));
		return spans != null && spans.length > 0;
	}
	
	public Object[] findSpans(final Spannable spannable, final SelectionRange selectionRange) {
		final ArrayList<Object> list = new ArrayList<Object>();
		final Object[] spans = this.getSpans(spannable, selectionRange);
		for (int length = spans.length, i = 0; i < length; ++i) {
			final Object o = spans[i];
			if (this.isSpanInRange(spannable, selectionRange, o)) {
				list.add(o);
			}
		}
		return list.toArray();
	}
	
	public final SelectionRange rangeFor(final RTEditText rteEditText, final int n) {
		// Passes 1 as the first extend argument when n is 17 or 18, and as the second when n is 34
		// or 18; so 18 sets both, any other n neither.
		return new SelectionRange(rteEditText).extend((n == 17 || n == 18) ? 1 : 0, (n == 34 || n == 18) ? 1 : 0);
	}
	
	/**
	 * Removes every span found for the second range and reports how far they reached past the
	 * first. Example: spans 2-8 and 5-12 against range 4-10 give [2, 12]; MAX_VALUE or -1 mean no
	 * span reached past that side.
	 */
	public final Range removeSpansInRange(final Spannable spannable, final SelectionRange selectionRange, final SelectionRange selectionRange2) {
		final Object[] spans = this.getSpans(spannable, selectionRange2);
		int min = Integer.MAX_VALUE;
		int max = -1;
		for (int length = spans.length, i = 0; i < length; ++i) {
			final Object o = spans[i];
			final int spanStart = spannable.getSpanStart(o);
			if (spanStart < selectionRange.start()) {
				min = Math.min(min, spanStart);
			}
			final int spanEnd = spannable.getSpanEnd(o);
			if (spanEnd > selectionRange.end()) {
				max = Math.max(max, spanEnd);
			}
			spannable.removeSpan(o);
		}
		return new Range(min, max);
	}
	
	/**
	 * Overlap counts and gaps do not. Example: span 3-5 against range 5-9 gives max 5 equal to min
	 * 5, so the flags decide; a span ending at the range start needs 34 or 18, other touches need
	 * 17 or 18.
	 */
	public final boolean isSpanInRange(final Spannable spannable, final SelectionRange selectionRange, final Object o) {
		final int spanStart = spannable.getSpanStart(o);
		final int spanEnd = spannable.getSpanEnd(o);
		final int max = Math.max(spanStart, selectionRange.start());
		final int min = Math.min(spanEnd, selectionRange.end());
		if (max < min) {
			return true;
		}
		if (max > min) {
			return false;
		}
		final int n = spannable.getSpanFlags(o) & 0x33;
		if (spanEnd == selectionRange.start()) {
			return (n & 0x22) == 34 || (n & 0x12) == 18;
		}
		return (n & 0x11) == 17 || (n & 0x12) == 18;
	}
	
	public abstract Object[] getSpans(final Spannable p0, final SelectionRange p1);
	
	public abstract List<T> getValues(final RTEditText p0, final int p1);
	
	public abstract void apply(final RTEditText p0, final T p1);
	
	public static class Range
	{
		public int start;
		public int end;
		
		public Range(final int start, final int end) {
			this.start = start;
			this.end = end;
		}
		
		@Override
		public String toString() {
			return "[" + this.start + ", " + this.end + "]";
		}
	}
}
