package ultra.sdk.ui.contacts_management.CreateNewGroup;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the messaging SDK's GroupRecipientEditTextView (not served by any registry here).
 * A recipient field that shows its entries as chips (spans over each name) ahead of the text being
 * typed. Deleting into a chip asks the chip listener whether it may go: if so the entry is removed
 * and reported, if not the chip is put back.
 */
public class GroupRecipientEditTextView extends MultiAutoCompleteTextView {
    public static final String SEPARATOR = ", ";

    public interface OnChipListener {
        void onChipRemoved(ChipEntry entry);

        boolean canDeleteChip(ChipEntry entry);
    }

    /** Marks the text of one chip. */
    public static class ChipSpan extends BackgroundColorSpan {
        public final ChipEntry entry;

        public ChipSpan(ChipEntry entry) {
            super(0xFFDDE3EA);
            this.entry = entry;
        }
    }

    public final List<ChipEntry> entries = new ArrayList<ChipEntry>();
    public OnChipListener onChipListener;
    public boolean rendering;

    public GroupRecipientEditTextView(Context context) {
        super(context);
        watchChips();
    }

    public GroupRecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchChips();
    }

    public GroupRecipientEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        watchChips();
    }

    public void setOnChipListener(OnChipListener listener) {
        this.onChipListener = listener;
    }

    /** A copy of the entries shown as chips, in order. */
    public List<ChipEntry> getEntries() {
        return new ArrayList<ChipEntry>(entries);
    }

    /** Adds a chip for the trimmed text (blank text adds none) and redraws the chips. */
    public void submitEntry(String text, long contactId) {
        String value = text == null ? "" : text.trim();
        if (value.length() > 0) {
            entries.add(new ChipEntry(value, value, contactId));
        }
        renderChips("");
    }

    public final void watchChips() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!rendering) {
                    checkChips(s);
                }
            }
        });
    }

    /** Finds chips whose text was deleted or cut into, removes those allowed to go, and redraws. */
    public final void checkChips(Editable text) {
        List<ChipEntry> intact = new ArrayList<ChipEntry>();
        int chipsEnd = 0;
        for (ChipSpan span : text.getSpans(0, text.length(), ChipSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (text.subSequence(start, end).toString().equals(span.entry.displayName)) {
                intact.add(span.entry);
            }
            chipsEnd = Math.max(chipsEnd, end);
        }
        if (intact.size() == entries.size()) {
            return;
        }
        List<ChipEntry> removed = new ArrayList<ChipEntry>();
        for (ChipEntry entry : new ArrayList<ChipEntry>(entries)) {
            if (!intact.contains(entry) && (onChipListener == null || onChipListener.canDeleteChip(entry))) {
                entries.remove(entry);
                removed.add(entry);
            }
        }
        String typed = text.subSequence(Math.min(chipsEnd, text.length()), text.length()).toString();
        if (typed.startsWith(SEPARATOR.trim())) {
            typed = typed.substring(1);
        }
        renderChips(typed.trim());
        if (onChipListener != null) {
            for (ChipEntry entry : removed) {
                onChipListener.onChipRemoved(entry);
            }
        }
    }

    public final void renderChips(String typed) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (ChipEntry entry : entries) {
            int start = builder.length();
            builder.append(entry.displayName);
            builder.setSpan(new ChipSpan(entry), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(SEPARATOR);
        }
        builder.append(typed);
        rendering = true;
        try {
            setText(builder);
            setSelection(builder.length());
        } finally {
            rendering = false;
        }
    }
}
