package unnamed;

import android.content.SharedPreferences;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text sizes the user picked, in sp; -1 stands for "no choice made", where each view keeps
 * its default. Loaded from and saved to the global settings.
 */
public class FontSizes {
    public static final String MESSAGE_VIEW_FONT_SIZE = "fontSizeMessageViewContentPercent";
    public static final String MESSAGE_LIST_SUBJECT = "fontSizeMessageListSubject";

    public int messageViewFontSize = -1;
    public int subjectSize = -1;

    public FontSizes() {
    }

    public int getMessageViewFontSize() {
        return messageViewFontSize;
    }

    public void setMessageViewFontSize(int size) {
        messageViewFontSize = size;
    }

    public int getSubjectSize() {
        return subjectSize;
    }

    public void setSubjectSize(int size) {
        subjectSize = size;
    }

    public void load(SharedPreferences prefs) {
        messageViewFontSize = prefs.getInt(MESSAGE_VIEW_FONT_SIZE, messageViewFontSize);
        subjectSize = prefs.getInt(MESSAGE_LIST_SUBJECT, subjectSize);
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putInt(MESSAGE_VIEW_FONT_SIZE, messageViewFontSize);
        editor.putInt(MESSAGE_LIST_SUBJECT, subjectSize);
    }

    /**
     * Sets the view's text size in sp; a size of 0 or less, or no view, leaves things as they are.
     */
    public void setTextSize(TextView view, int size) {
        if (view != null && size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
