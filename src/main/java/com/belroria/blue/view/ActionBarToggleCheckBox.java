package com.belroria.blue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

/**
 * A check box shown as a toggle in the action bar: no box of its own, centered, with the
 * action bar's item background.
 */
public class ActionBarToggleCheckBox extends CheckBox {

    public ActionBarToggleCheckBox(Context context) {
        super(context);
        init();
    }

    public ActionBarToggleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        android.util.TypedValue value = new android.util.TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarItemBackground, value, true)) {
            setBackgroundResource(value.resourceId);
        }
    }
}
