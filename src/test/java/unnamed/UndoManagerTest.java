package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.Spannable;
import android.text.SpannableString;

import com.onegravity.rteditor.RTEditText;

import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {

    private static UndoManager.EditAction edit(String before, String after, long at) {
        UndoManager.EditAction action = new UndoManager.SimpleEditAction(
                new SpannableString(before), new SpannableString(after), before.length(), before.length(),
                after.length(), after.length());
        action.timestamp = at;
        return action;
    }

    private static RTEditText editor(int id) {
        RTEditText editor = new RTEditText(RuntimeEnvironment.getApplication());
        editor.setId(id);
        return editor;
    }

    @Test
    public void quickEditsMergeIntoOneStep() {
        UndoManager undo = new UndoManager();
        RTEditText editor = editor(7);
        undo.recordEdit(editor, edit("", "H", 1000));
        undo.recordEdit(editor, edit("H", "Hi", 1200));
        undo.recordEdit(editor, edit("Hi", "Hi!", 5000));
        Stack<UndoManager.EditAction> steps = undo.getUndoStack(editor);
        assertEquals(2, steps.size());
        assertEquals("", steps.get(0).textBefore.toString());
        assertEquals("Hi", steps.get(0).textAfter.toString());
        assertEquals(0, undo.getUndoStack(editor(8)).size());
    }

    @Test
    public void historyKeepsTheLatestFifty() {
        UndoManager undo = new UndoManager();
        RTEditText editor = editor(7);
        for (int i = 0; i < 60; i++) {
            undo.recordEdit(editor, edit("v" + i, "v" + (i + 1), i * 1000L));
        }
        Stack<UndoManager.EditAction> steps = undo.getUndoStack(editor);
        assertEquals(50, steps.size());
        assertEquals("v10", steps.get(0).textBefore.toString());
    }

    @Test
    public void applyingAStepSetsTextAndSelectionSilently() {
        RTEditText editor = editor(7);
        final int[] changes = {0};
        editor.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { changes[0]++; }
            public void afterTextChanged(android.text.Editable s) { }
        });
        UndoManager.EditAction action = edit("Hello", "Hello world", 0);
        action.applyTextAfter(editor);
        assertEquals("Hello world", editor.getText().toString());
        assertEquals(11, editor.getSelectionStart());
        action.applyTextBefore(editor);
        assertEquals("Hello", editor.getText().toString());
        assertEquals(5, editor.getSelectionEnd());
        assertEquals(0, changes[0]);
        assertFalse(editor.isTextChangesIgnored());
    }
}
