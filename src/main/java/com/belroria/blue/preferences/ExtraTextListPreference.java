/*
 * Adds an optional explanatory text, and under it an optional learn-more line, as a custom view in
 * a list preference's dialog. The owner sets the public fields before the dialog opens, and
 * onPrepareDialogBuilder reads them each time the dialog is built.
 */
package com.belroria.blue.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belroria.blue.R;

import unnamed.StringUtils;

/**
 * ListPreference which allows extra information to be displayed within the preference's dialog.
 */
public class ExtraTextListPreference extends ListPreference {
    /**
     * When this is null or empty, the dialog is built just as for a plain ListPreference.
     */
    public String extraText;
    public String learnMoreText;
    public View.OnClickListener learnMoreListener;

    public ExtraTextListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public ExtraTextListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtraTextListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtraTextListPreference(Context context) {
        super(context);
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (!StringUtils.isEmpty(extraText)) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_extra_text, null);
            TextView textView = (TextView)view.findViewById(R.id.extra_text);
            textView.setText(extraText);
            // The learn-more text only appears when extraText is present too, and its click
            // listener is optional.
            if (!StringUtils.isEmpty(learnMoreText)) {
                TextView learnMore = (TextView)view.findViewById(R.id.extra_learn_more);
                learnMore.setText(learnMoreText);
                if (learnMoreListener != null) {
                    learnMore.setOnClickListener(learnMoreListener);
                }
            }
            builder.setView(view);
        }
        // After the custom view is set, the parent still supplies the list items and buttons.
        super.onPrepareDialogBuilder(builder);
    }
}
