package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * A dialog with a title, a custom view and up to three buttons whose presses go to one callback.
 * With auto-dismiss off, a press leaves the dialog open and the callback closes it.
 */
public class StyledDialog extends AlertDialog {

    /** Told which button was pressed. */
    public static abstract class ButtonCallback {
        public void onPositive(StyledDialog dialog) {
        }

        public void onNegative(StyledDialog dialog) {
        }

        public void onNeutral(StyledDialog dialog) {
        }
    }

    public ButtonCallback callback;
    public boolean autoDismiss = true;

    public StyledDialog(Context context) {
        super(context);
    }

    /**
     * Hands a press of the button to the callback, then closes the dialog if auto-dismiss is on.
     */
    public void onButtonPressed(int which) {
        if (callback != null) {
            if (which == BUTTON_POSITIVE) {
                callback.onPositive(this);
            } else if (which == BUTTON_NEGATIVE) {
                callback.onNegative(this);
            } else if (which == BUTTON_NEUTRAL) {
                callback.onNeutral(this);
            }
        }
        if (autoDismiss) {
            dismiss();
        }
    }

    public static class Builder {
        public final Context context;
        public CharSequence title;
        public View customView;
        public boolean autoDismiss = true;
        public boolean cancelable = true;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int resId) {
            this.title = context.getText(resId);
            return this;
        }

        public Builder customView(View view) {
            this.customView = view;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder positiveText(int resId) {
            this.positiveText = context.getText(resId);
            return this;
        }

        public Builder negativeText(int resId) {
            this.negativeText = context.getText(resId);
            return this;
        }

        public Builder neutralText(int resId) {
            this.neutralText = context.getText(resId);
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public StyledDialog build() {
            final StyledDialog dialog = new StyledDialog(context);
            dialog.callback = callback;
            dialog.autoDismiss = autoDismiss;
            dialog.setTitle(title);
            if (customView != null) {
                dialog.setView(customView);
            }
            dialog.setCancelable(cancelable);
            DialogInterface.OnClickListener none = null;
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, none);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, none);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, none);
            }
            // The buttons' own listeners are replaced once shown, so that a press does not close
            // the dialog unless auto-dismiss is on.
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    for (final int which : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
                        Button button = dialog.getButton(which);
                        if (button != null) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.onButtonPressed(which);
                                }
                            });
                        }
                    }
                }
            });
            return dialog;
        }
    }
}
