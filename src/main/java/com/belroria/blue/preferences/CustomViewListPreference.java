package com.belroria.blue.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * ListPreference that allows customization of its view.
 */
public class CustomViewListPreference extends ListPreference {
    /**
     * Optional. When null, binding is the same as in a plain ListPreference.
     */
    public CustomViewPreference.OnBindViewListener bindViewListener;

    public CustomViewListPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public CustomViewListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomViewListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewListPreference(Context context) {
        super(context);
    }

    /**
     * Sets the bind view listener, which notifies listeners when the preference's view is bound.
     * @param bindViewListener The listener to notify.
     */
    public void setBindViewListener(CustomViewPreference.OnBindViewListener bindViewListener) {
        this.bindViewListener = bindViewListener;
    }

    @Override
    public void onBindView(View view) {
        // The listener runs after the default binding, so changes it makes to the view are not
        // overwritten by it.
        super.onBindView(view);
        if (bindViewListener != null) {
            bindViewListener.onBindView(view);
        }
    }
}
