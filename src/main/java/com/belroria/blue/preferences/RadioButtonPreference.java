package com.belroria.blue.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * A two-state preference that behaves like a radio button: a click checks it, and only the
 * owner of the group unchecks it (by checking another one).
 */
public class RadioButtonPreference extends CheckBoxPreference {

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonPreference(Context context) {
        super(context);
    }

    @Override
    public void onClick() {
        if (!isChecked()) {
            super.onClick();
        }
    }
}
