/*
 * Bundles the views and helpers of one compose screen so callers can reach them through one
 * object. The constructor copies the passed references into public fields, and each getter returns
 * one field, so callers may read either the getter or the field directly. Nothing is created or
 * inflated here; the holder only keeps references made by whoever builds it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.toolbar.HorizontalRTToolbar;
import com.onegravity.rteditor.toolbar.spinner.OpenToolBarImageView;

public class ComposeViewHolder {

    public ImageView imageView;
    public CheckBox checkBox;
    public RTEditText editor;
    /**
     * Holds the message-content field passed to the constructor as messageContent; getTextField
     * returns it.
     */
    public EditText textField;
    public HorizontalRTToolbar toolbar;
    public View contentView;
    public Spinner fontSpinner;
    public Spinner sizeSpinner;
    /**
     * Two font list adapters, kept as the left and right pickers; the holder does not attach them
     * to the spinners.
     */
    public FontListAdapter leftPicker;
    public FontListAdapter rightPicker;
    public ContentHandlerHolder handler;
    public ViewGroup panel;
    public OpenToolBarImageView openToolbarButton;
    public View container;

    /**
     * Stores each kept argument as given, with no null checks, so a null view passed here comes
     * back unchanged from the matching getter.
     */
    public ComposeViewHolder(int previewSize,
                             ImageView imageView,
                             CheckBox checkBox,
                             RTEditText editor,
                             EditText messageContent,
                             WebView webView,
                             HorizontalRTToolbar toolbar,
                             Spinner fontSpinner,
                             Spinner sizeSpinner,
                             FontListAdapter leftPicker,
                             FontListAdapter rightPicker,
                             OpenToolBarImageView openToolbarButton,
                             ComposeOptions splasher,
                             ContentHandlerHolder handler,
                             ViewGroup panel) {
        this.imageView = imageView;
        this.checkBox = checkBox;
        this.editor = editor;
        this.toolbar = toolbar;
        this.fontSpinner = fontSpinner;
        this.textField = messageContent;
        this.sizeSpinner = sizeSpinner;
        this.leftPicker = leftPicker;
        this.rightPicker = rightPicker;
        this.handler = handler;
        this.panel = panel;
        this.openToolbarButton = openToolbarButton;
    }

    public EditText getTextField() {
        return textField;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public RTEditText getEditor() {
        return editor;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public OpenToolBarImageView getOpenToolbarButton() {
        return openToolbarButton;
    }

    public ContentHandlerHolder getHandler() {
        return handler;
    }

    public Spinner getFontSpinner() {
        return fontSpinner;
    }

    public FontListAdapter getLeftPicker() {
        return leftPicker;
    }

    public Spinner getSizeSpinner() {
        return sizeSpinner;
    }

    public FontListAdapter getRightPicker() {
        return rightPicker;
    }

    public HorizontalRTToolbar getToolbar() {
        return toolbar;
    }

    public ViewGroup getPanel() {
        return panel;
    }
}
