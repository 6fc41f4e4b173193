package com.belroria.blue.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/**
 * Preference that lets a listener customise its view each time it is bound.
 */
public class CustomViewPreference extends Preference {
    /**
     * Called after the preference's view has been bound.
     */
    public interface OnBindViewListener {
        void onBindView(View view);
    }

    /**
     * Optional. When null, binding is the same as in a plain Preference.
     */
    public OnBindViewListener onBindViewListener;

    public CustomViewPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public CustomViewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPreference(Context context) {
        super(context);
    }

    public void setOnBindViewListener(OnBindViewListener onBindViewListener) {
        this.onBindViewListener = onBindViewListener;
        notifyChanged();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        if (onBindViewListener != null) {
            onBindViewListener.onBindView(view);
        }
    }
}
