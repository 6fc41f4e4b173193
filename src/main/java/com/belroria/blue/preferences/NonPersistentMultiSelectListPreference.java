/*
 * A multi-select list preference that, when not persistent, restores only the state nested inside
 * its saved state, keeping showDialog blocked during that restore.
 */
package com.belroria.blue.preferences;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class NonPersistentMultiSelectListPreference extends MultiSelectListPreference {
    // Set while in onRestoreInstanceState() so the dialog is not shown then
    public boolean isRestoring = false;

    public NonPersistentMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonPersistentMultiSelectListPreference(Context context) {
        super(context);
    }

    @Override
    public void showDialog(Bundle state) {
        if (!isRestoring) {
            super.showDialog(state);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Persistent preferences take the normal restore path.
        if (isPersistent()) {
            super.onRestoreInstanceState(state);
        } else {
            // Not persistent: restore only the parent state, without showing the dialog
            if (state instanceof Preference.BaseSavedState) {
                // showDialog is blocked only for the length of this super call. A state that is
                // not a BaseSavedState is ignored, and nothing is restored.
                isRestoring = true;
                super.onRestoreInstanceState(((Preference.BaseSavedState)state).getSuperState());
                isRestoring = false;
            }
        }
    }
}
