package com.onegravity.rteditor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the rich-text editor library's RTEditText (not served by any registry here). An
 * EditText whose text carries the formatting as spans; callers set and read those spans on
 * getText(). Between ignoreTextChanges() and registerTextChanges() (as when undo puts back an
 * earlier text) its text watchers are not told of changes.
 */
public class RTEditText extends EditText {
    public boolean textChangesIgnored;
    public Map<TextWatcher, TextWatcher> guardedWatchers;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized void ignoreTextChanges() {
        textChangesIgnored = true;
    }

    public synchronized void registerTextChanges() {
        textChangesIgnored = false;
    }

    public synchronized boolean isTextChangesIgnored() {
        return textChangesIgnored;
    }

    @Override
    public void addTextChangedListener(final TextWatcher watcher) {
        // May run from the super constructor, before fields are set.
        if (guardedWatchers == null) {
            guardedWatchers = new HashMap<TextWatcher, TextWatcher>();
        }
        TextWatcher guarded = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!isTextChangesIgnored()) {
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isTextChangesIgnored()) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isTextChangesIgnored()) {
                    watcher.afterTextChanged(s);
                }
            }
        };
        guardedWatchers.put(watcher, guarded);
        super.addTextChangedListener(guarded);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        TextWatcher guarded = guardedWatchers == null ? null : guardedWatchers.remove(watcher);
        super.removeTextChangedListener(guarded != null ? guarded : watcher);
    }
}
