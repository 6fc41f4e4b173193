package com.views;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

/**
 * A {@link PreferenceCategory} that hands its bound view to a listener.
 */
public class MagicSyncHeaderPreference extends PreferenceCategory {

    public boolean enabled;

    public OnBindViewListener bindListener;


    public MagicSyncHeaderPreference(Context context) {
        super(context);
    }

    public MagicSyncHeaderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MagicSyncHeaderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MagicSyncHeaderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Register a callback to be invoked when the preference view is bound.
     */
    public void setBindListener(OnBindViewListener listener) {
        bindListener = listener;
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Passes the bound view to the registered listener.
     */
    @Override
    public void onBindView(View view) {
        // The default binding runs first, so the listener gets the view after the category has
        // applied its own state.
        super.onBindView(view);

        // With no listener set, binding works like a plain PreferenceCategory.
        if (null != bindListener) {
            bindListener.onViewBound(view);
        }
    }

    /**
     * This is called on every bind, and lists can bind the same preference many times, so
     * implementations should handle repeat calls.
     */
    public interface OnBindViewListener {
        void onViewBound(View view);
    }
}
