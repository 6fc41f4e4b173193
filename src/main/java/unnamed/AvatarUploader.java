package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.belroria.blue.R;

import java.lang.ref.WeakReference;

/**
 * Asks, on the activity in front, before a new avatar is chosen for a contact: the dialog shows
 * the contact's name with the edit icon, and going on calls back. Without an activity in front
 * there is nobody to ask, and the callback is called at once.
 */
public class AvatarUploader {

    public interface AvatarUploadCallback {
        void onConfirmed();
    }

    public static void show(String title, int iconRes, int iconColor, final AvatarUploadCallback callback) {
        WeakReference<Activity> ref = ActivityHolder.getInstance().getCurrentActivity();
        Activity activity = ref != null ? ref.get() : null;
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onConfirmed();
            }
            return;
        }
        Drawable icon = iconRes != 0 ? DrawableUtils.getTintedDrawable(activity, iconRes, iconColor) : null;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(icon)
                .setMessage(StringResolver.getInstance().getString("swipe_btn_contact_edit_avatar", R.string.swipe_btn_contact_edit_avatar))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirmed();
                        }
                    }
                })
                .show();
    }
}
