package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belroria.blue.base.model.premium.PremiumManager;

/**
 * View and settings-screen helpers: fades, icons, premium prompts and the battery (doze)
 * settings.
 */
public class ViewUtils {

    /**
     * Premium features open only for a verified purchase or a subscription the server knows.
     */
    public static boolean isPremiumUser() {
        return PremiumManager.getInstance().hasPremium();
    }

    public static boolean isVipDescriptionEnabled() {
        return false;
    }

    /**
     * Tells the user that the feature needs premium.
     */
    public static void showPremiumPrompt(Activity activity) {
        showFeatureDialog(activity, null, null, "premium");
    }

    public static void showFeatureDialog(Activity activity, String title, String message, String feature) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title != null ? title : "Premium")
                .setMessage(message != null ? message : "This feature (" + feature + ") is part of premium.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean usesNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean canUseNotificationManager() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAutofillSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Notifications sounds on removable storage break when the card is not mounted.
     */
    public static boolean isSdCardNotificationIssue(Context context) {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void setIconResource(ImageView view, int resId) {
        UiUtils.setThemedImageResource(view, resId);
    }

    public static void setCheckBoxColor(CheckBox checkBox, int color) {
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color));
    }

    public static void fadeIn(final View view, long duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    public static void fadeOut(final View view, long duration) {
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }

    public static Intent createBrowserIntent(Context context, String title, String url) {
        return UiUtils.createLinkIntent(context, url, title);
    }

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return UiUtils.getBroadcastPendingIntent(context, requestCode, intent, flags);
    }

    public static String normalizeId(String id) {
        return UiUtils.normalizeId(id);
    }

    /**
     * Opens the system screen that lets the app ignore battery optimisation; the fragment gets
     * the result under requestCode.
     */
    public static void launchDozeSettings(Activity activity, Fragment fragment, int requestCode, String source) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Whether the app is now exempt from battery optimisation after the doze screen closed.
     */
    public static boolean applyDozeResult(Context context, boolean changed) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
