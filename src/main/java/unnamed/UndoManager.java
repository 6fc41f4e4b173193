/*
 * Keeps an undo stack and a redo stack of EditAction for each editor, keyed by its view id.
 * recordEdit merges the new action with recent ones on the undo stack, pushes it and empties the
 * redo stack. undo and redo move actions between the two stacks and write the stored text and
 * selection back into the editor, continuing through neighbours recorded close in time so a burst
 * of typing reverses as one step. All three entry points are synchronized on the manager.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.Spannable;

import com.onegravity.rteditor.RTEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/** UndoManager keeps undo/redo history for each RTEditText, keyed by its view id. */
@SuppressLint("UseSparseArrays")
public class UndoManager {
    public Map<Integer, Stack<EditAction>> undoStacks = new HashMap<Integer, Stack<EditAction>>();
    public Map<Integer, Stack<EditAction>> redoStacks = new HashMap<Integer, Stack<EditAction>>();
    
    public synchronized void recordEdit(RTEditText e, EditAction newAction) {
        Stack<EditAction> undoStack = getUndoStack(e);
        Stack<EditAction> redoStack = getRedoStack(e);

        while (!undoStack.empty() && newAction.isWithinMergeWindow(undoStack.peek())) newAction.mergeFrom(undoStack.pop());
        pushBounded(newAction, undoStack);
        // Any new edit discards the redo history.
        redoStack.clear();
    }

    public final Stack<EditAction> getRedoStack(RTEditText e) {
        return getStack(redoStacks, e);
    }

    /**
     * Creates and stores an empty stack on first use, so callers never get null.
     */
    public final Stack<EditAction> getStack(final Map<Integer, Stack<EditAction>> redoStacks, final RTEditText e) {
        Stack<EditAction> redoStack = redoStacks.get(e.getId());
        if (redoStack == null) {
            redoStack = new Stack<EditAction>();
            redoStacks.put(e.getId(), redoStack);
        }
        return redoStack;
    }
    public final Stack<EditAction> getUndoStack(RTEditText e) {
        return getStack(undoStacks, e);
    }
    public final void pushBounded(final EditAction newAction, final Stack<EditAction> undoStack) {
        // Caps each stack at 50 entries by dropping the oldest, at index 0, the bottom of the
        // Stack.
        if (undoStack.size() >= 50) undoStack.remove(0);
        undoStack.push(newAction);
    }

    public synchronized void redo(RTEditText e) {      
        Stack<EditAction> redoStack = getRedoStack(e);
        if (!redoStack.empty()) {
            final Stack<EditAction> undoStack = getUndoStack(e);
            EditAction action = redoStack.pop();
            pushBounded(action, undoStack);
            action.applyTextAfter(e);
            
            // The loop keeps going while the next action is within 300 ms of the one just applied,
            // and the last one applied sets the final text.
            while (!redoStack.empty() && action.isWithinMergeWindow(redoStack.peek())) {
                action = redoStack.pop();
                pushBounded(action, undoStack);
                action.applyTextAfter(e);
            }
        }
    }

    public synchronized void undo(RTEditText e) {
        Stack<EditAction> undoStack = getUndoStack(e);
        if (!undoStack.empty()) {
            final Stack<EditAction> redoStack = getRedoStack(e);
            EditAction action = undoStack.pop();
            pushBounded(action, redoStack);
            // Undo restores textBefore and the old selection, and a merged chain walks back until
            // it reaches a gap of 300 ms or more.
            action.applyTextBefore(e);
            
            while (!undoStack.empty() && action.isWithinMergeWindow(undoStack.peek())) {
                action = undoStack.pop();
                pushBounded(action, redoStack);
                action.applyTextBefore(e);
            }
        }
    }

    public static abstract class EditAction {
        public int selStart, selEnd, selAfterStart, selAfterEnd;
        public Spannable textBefore, textAfter;
        public long timestamp;

        public EditAction(Spannable textBefore, Spannable textAfter, int selStart, int selEnd, int selAfterStart, int selAfterEnd) {
            this.selStart = selStart;
            this.selEnd = selEnd;
            this.selAfterStart = selAfterStart;
            this.selAfterEnd = selAfterEnd;
            this.textBefore = textBefore;
            this.textAfter = textAfter;
            timestamp = System.currentTimeMillis();
        }
        
        public boolean isWithinMergeWindow(final EditAction other) {
            // The absolute difference makes the check work whichever of the two actions is newer.
            return Math.abs(timestamp - other.timestamp) < 300;
        }
        
        public EditAction mergeFrom(final EditAction other) {
            this.textBefore = other.textBefore;
            this.selStart = other.selStart;
            this.selEnd = other.selEnd;
            return this;
        }
        
        public void applyTextAfter(RTEditText re) {
            re.ignoreTextChanges();
            re.setText(textAfter);
            re.setSelection(selAfterStart, selAfterEnd);
            re.registerTextChanges();
        }
        public void applyTextBefore(RTEditText re) {
            re.ignoreTextChanges();
            re.setText(textBefore);
            re.setSelection(selStart, selEnd);
            re.registerTextChanges();
        }
    }
    public static class SimpleEditAction extends EditAction {
        public SimpleEditAction(Spannable textBefore, Spannable textAfter, int selStart, int selEnd, int selAfterStart, int selAfterEnd) {
            super(textBefore, textAfter, selStart, selEnd, selAfterStart, selAfterEnd);
        }
    }
}
