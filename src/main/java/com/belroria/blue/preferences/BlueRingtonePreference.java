package com.belroria.blue.preferences;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/**
 * Ringtone preference whose default is the system notification sound.
 */
public class BlueRingtonePreference extends RingtonePreference {

    public BlueRingtonePreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public BlueRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BlueRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlueRingtonePreference(Context context) {
        super(context);
    }

    /**
     * The uri string of the default notification sound.
     */
    public static String getDefaultRingtone(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null) {
            uri = android.provider.Settings.System.DEFAULT_NOTIFICATION_URI;
        }
        return uri.toString();
    }

    @Override
    public Uri onRestoreRingtone() {
        Uri uri = super.onRestoreRingtone();
        return uri != null ? uri : Uri.parse(getDefaultRingtone(getContext()));
    }
}
