package unnamed;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.infra.models.InfraFolder;
import com.belroria.blue.base.model.premium.PremiumManager;
import com.belroria.blue.service.DarkThemeReceiver;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.UUID;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.CharacterStyle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.Type;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for views, toasts, intents, platform checks and network state that many screens share.
 */
public class UiUtils {
    public static final String TAG = "UiUtils";
    public static final int REQUEST_STORAGE_PERMISSION = 7001;

    /**
     * What a connection failure is reported with.
     */
    public interface ConnectionInfo {
        String describe();
    }

    /**
     * The state of the network: none at all, one that failed the system's internet check, or one
     * that passed it.
     */
    public enum NetworkState implements ConnectionInfo {
        NO_NETWORK_AVAILABLE,
        ALL_PING_FAIL_HTTP_FAIL,
        CONNECTED;

        @Override
        public String describe() {
            return name().toLowerCase(Locale.US);
        }
    }

    /**
     * The answer of a direct DNS lookup: a status and, when it worked, the records found.
     */
    public static class DnsLookupResult {
        public static final DnsLookupResult DNS_OK = new DnsLookupResult("ok", null);
        public static final DnsLookupResult DNS_FAILED = new DnsLookupResult("failed", null);
        public static final DnsLookupResult NO_NETWORK = new DnsLookupResult("no_network", null);

        public final String status;
        public final Record[] records;

        public DnsLookupResult(String status, Record[] records) {
            this.status = status;
            this.records = records;
        }

        /**
         * Results are compared by status, so any successful lookup equals DNS_OK.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof DnsLookupResult && ((DnsLookupResult) o).status.equals(status);
        }

        @Override
        public int hashCode() {
            return status.hashCode();
        }

        @Override
        public String toString() {
            return status;
        }
    }

    public static Context appContext() {
        return AppContext.get();
    }

    public static Resources resources() {
        Context context = appContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    // ---- sizes

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources().getDisplayMetrics()));
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        Context context = appContext();
        return context != null && isTablet(context);
    }

    /**
     * A tablet layout shows list and message side by side: a tablet held in landscape.
     */
    public static boolean isTabletLayout(Context context) {
        return context != null && isTablet(context)
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean deviceIsPhone() {
        return !isTablet();
    }

    /**
     * Reads the theme colors again from the current night mode.
     */
    public static void refreshThemeColors() {
        Context context = appContext();
        if (context != null) {
            ThemeSettings.getInstance().refresh(context);
        }
    }

    public static void applyTheme() {
        refreshThemeColors();
    }

    public static void updateNightMode() {
        refreshThemeColors();
    }

    // ---- toasts

    public static Toast createToast(Context context, CharSequence text, boolean longDuration) {
        return Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static Toast makeToast(Context context, CharSequence text, boolean longDuration) {
        return createToast(context, text, longDuration);
    }

    public static Toast showToast(Context context, CharSequence text, boolean longDuration) {
        return createToast(context, text, longDuration);
    }

    public static Toast showMessage(Context context, CharSequence text, boolean longDuration) {
        return createToast(context, text, longDuration);
    }

    /**
     * A short message at the bottom of the screen; returned unshown like a toast.
     */
    public static Toast makeSnackbar(Context context, CharSequence text, boolean longDuration) {
        return createToast(context, text, longDuration);
    }

    public static Toast showSnackbar(Context context, CharSequence text, boolean longDuration) {
        return createToast(context, text, longDuration);
    }

    // ---- views and drawables

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    public static void setViewBackground(View view, Drawable background) {
        setBackground(view, background);
    }

    public static void setImageResource(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public static void setDrawable(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    /**
     * Icons are drawn white on a dark theme when the theme asks for inverted icons.
     */
    public static boolean iconsInverted() {
        ThemeSettings theme = ThemeSettings.getInstance();
        return theme.darkTheme && theme.invertIcons;
    }

    public static void setThemedImageResource(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        view.setImageResource(resId);
        if (iconsInverted()) {
            view.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        } else {
            view.clearColorFilter();
        }
    }

    public static void setIcon(ImageView view, int resId) {
        setThemedImageResource(view, resId);
    }

    public static void setIconDrawable(ImageView view, int resId) {
        setThemedImageResource(view, resId);
    }

    public static void applyIcon(ImageView view, int resId) {
        setThemedImageResource(view, resId);
    }

    public static void setDragHandleIcon(ImageView view, int resId) {
        setThemedImageResource(view, resId);
    }

    public static void setDrawableResource(ImageView view, int resId) {
        setThemedImageResource(view, resId);
    }

    public static void setDrawableRes(ImageView view, int resId) {
        setThemedImageResource(view, resId);
    }

    public static void setThemedBackgroundResource(View view, int resId) {
        if (view == null) {
            return;
        }
        view.setBackgroundResource(resId);
        Drawable background = view.getBackground();
        if (background != null && iconsInverted()) {
            background.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets the image tinted with the theme's accent color.
     */
    public static void setTintedImageResource(ImageView view, int resId) {
        setTintedImage(view, resId, ThemeSettings.getInstance().accentColor);
    }

    public static void setTintedImage(ImageView view, int resId, int color) {
        if (view == null) {
            return;
        }
        view.setImageResource(resId);
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setTintedIcon(ImageView view, int resId, int color) {
        setTintedImage(view, resId, color);
    }

    public static void tintIcon(ImageView view, int resId) {
        setThemedImageResource(view, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable getDrawable(int resId) {
        Context context = appContext();
        return context != null ? getDrawable(context, resId) : null;
    }

    public static Drawable getIconDrawable(int resId) {
        Drawable drawable = getDrawable(resId);
        return drawable != null && iconsInverted() ? invert(drawable) : drawable;
    }

    public static Drawable getInvertedDrawable(int resId) {
        Drawable drawable = getDrawable(resId);
        return drawable != null ? invert(drawable) : null;
    }

    /**
     * A copy of the drawable with its colors inverted (alpha kept).
     */
    public static Drawable invert(Drawable drawable) {
        Drawable copy = drawable.mutate();
        ColorMatrix matrix = new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0});
        copy.setColorFilter(new ColorMatrixColorFilter(matrix));
        return copy;
    }

    /**
     * Tints the drawable with the theme's accent color and returns it.
     */
    public static Drawable tintDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(ThemeSettings.getInstance().accentColor, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    public static Drawable tintDrawable(Resources resources, Drawable drawable) {
        return tintDrawable(drawable);
    }

    /**
     * Perceived brightness of a color, 0 (black) to 255 (white).
     */
    public static int getBrightness(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return (int) Math.sqrt(r * r * .241 + g * g * .691 + b * b * .068);
    }

    public static void removeRule(RelativeLayout.LayoutParams params, int verb) {
        params.removeRule(verb);
    }

    public static void removeRuleCompat(RelativeLayout.LayoutParams params, int verb) {
        params.removeRule(verb);
    }

    public static void setLayoutRule(RelativeLayout.LayoutParams params, int verb) {
        params.addRule(verb, RelativeLayout.TRUE);
    }

    /**
     * The nearest view with the given id: the view itself or one of its parents; null if none.
     */
    public static View findAncestorById(View view, int id) {
        View current = view;
        while (current != null) {
            if (current.getId() == id) {
                return current;
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    public static View findParentById(View view, int id) {
        return findAncestorById(view, id);
    }

    public static View findViewInHierarchy(View view, int id) {
        return findAncestorById(view, id);
    }

    /**
     * Makes a list inside a scroll view tall enough to show all its rows.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return false;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        int dividers = listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params != null) {
            params.height = totalHeight + dividers;
            listView.setLayoutParams(params);
        }
        listView.requestLayout();
        return true;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        }
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void setActionBarTitle(Activity activity, CharSequence title) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
                return;
            }
        }
        activity.setTitle(title);
    }

    public static void setActivityTitle(Activity activity, CharSequence title) {
        setActionBarTitle(activity, title);
    }

    // ---- platform

    public static boolean isSdk(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isLollipopOrAbove() {
        return isSdk(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isOreoOrAbove() {
        return isSdk(Build.VERSION_CODES.O);
    }

    public static boolean isSdk26OrAbove() {
        return isOreoOrAbove();
    }

    public static boolean supportsNotificationChannels() {
        return isOreoOrAbove();
    }

    public static boolean isDozeSupported() {
        return isSdk(Build.VERSION_CODES.M);
    }

    public static boolean isAppStandbyBucketSupported() {
        return isSdk(Build.VERSION_CODES.P);
    }

    /**
     * The app's standby bucket, or -1 where the platform has none.
     */
    public static int getAppStandbyBucket() {
        Context context = appContext();
        if (context == null || !isAppStandbyBucketSupported()) {
            return -1;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        return usm != null ? usm.getAppStandbyBucket() : -1;
    }

    /**
     * Background work goes through JobIntentService from Oreo on, where background services
     * are limited.
     */
    public static boolean useJobService() {
        return isOreoOrAbove();
    }

    public static boolean isPrintingSupported() {
        return isSdk(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isPackageInstalled(String packageName) {
        Context context = appContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isRingerEnabled(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    // ---- permissions

    public static boolean hasStoragePermission(Context context) {
        if (context == null) {
            return false;
        }
        if (isSdk(Build.VERSION_CODES.Q)) {
            // Scoped storage: the app's own folders need no permission.
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs onGranted at once when storage may be written; otherwise asks the user, and the
     * activity's permission result decides.
     */
    public static void requestStoragePermission(Activity activity, Runnable onGranted) {
        if (hasStoragePermission(activity)) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
    }

    /**
     * Asks for storage permission and runs onGranted or onDenied with the user's answer (at once
     * with onGranted when it is already given). The answer comes to a headless fragment added to
     * the activity; an activity that holds no fragments only gets the system request. The source
     * names the feature in the analytics report of the answer.
     */
    public static void requestStoragePermission(Activity activity, Runnable onDenied, Runnable onGranted, String source) {
        if (hasStoragePermission(activity)) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            requestStoragePermission(activity, null);
            return;
        }
        PermissionRequestFragment request = new PermissionRequestFragment();
        request.permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        request.source = source;
        request.onDenied = onDenied;
        request.onGranted = onGranted;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(request, "permission_request").commitAllowingStateLoss();
    }

    /**
     * Requests one permission once it is attached, hands the answer to its runnables, reports it
     * and removes itself.
     */
    public static class PermissionRequestFragment extends android.support.v4.app.Fragment {
        public String permission;
        public String source;
        public Runnable onDenied;
        public Runnable onGranted;
        public boolean requested;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permission == null) {
                // Recreated without its callbacks: nothing is waiting for the answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            if (!requested) {
                requested = true;
                requestPermissions(new String[]{permission}, REQUEST_STORAGE_PERMISSION);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_STORAGE_PERMISSION) {
                return;
            }
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                AnalyticsLogger.reportPermissionApproved(source, permission);
                if (onGranted != null) {
                    onGranted.run();
                }
            } else {
                AnalyticsLogger.reportPermissionRejected(source, permission);
                if (onDenied != null) {
                    onDenied.run();
                }
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    public static boolean hasContactsAccess(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    // ---- intents

    public static int immutable(int flags) {
        if (isSdk(Build.VERSION_CODES.M) && (flags & PendingIntent.FLAG_MUTABLE) == 0) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, immutable(flags));
    }

    public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, immutable(flags));
    }

    public static PendingIntent getPendingIntent(TaskStackBuilder stack, int requestCode, int flags) {
        return stack.getPendingIntent(requestCode, immutable(flags));
    }

    /**
     * Opens the link; the title goes along as the intent's title.
     */
    public static Intent createLinkIntent(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (title != null && !title.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent buildLinkIntent(Context context, String url, String title) {
        return createLinkIntent(context, url, title);
    }

    // ---- files, cursors, logs

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException e) {
                // ignored
            }
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static boolean createEmptyFile(File dir, String name) {
        try {
            return new File(dir, name).createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "Cannot create " + name + " in " + dir, e);
            return false;
        }
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    // ---- text

    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }

    /**
     * The first count entries of the array.
     */
    public static String[] truncate(String[] array, int count) {
        return Arrays.copyOf(array, Math.min(count, array.length));
    }

    /**
     * Message and notification ids carry a suffix after ':' (":nt" for a push notification);
     * the base is the part before it.
     */
    public static String getNotificationTagBase(String tag) {
        if (tag == null) {
            return null;
        }
        int colon = tag.indexOf(':');
        return colon >= 0 ? tag.substring(0, colon) : tag;
    }

    /**
     * An id without surrounding whitespace and angle brackets, lower case.
     */
    public static String normalize(String id) {
        if (id == null) {
            return "";
        }
        String s = id.trim();
        if (s.startsWith("<")) {
            s = s.substring(1);
        }
        if (s.endsWith(">")) {
            s = s.substring(0, s.length() - 1);
        }
        return s.toLowerCase(Locale.US);
    }

    public static String normalizeId(String id) {
        return normalize(id);
    }

    public static String normalizeMessageId(String id) {
        return normalize(id);
    }

    public static String normalizeAddress(String address) {
        return address == null ? "" : address.trim().toLowerCase(Locale.US);
    }

    /**
     * The number in an id; ids that are not numbers give -1.
     */
    public static long parseId(String id) {
        if (id == null) {
            return -1;
        }
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Text with line breaks and runs of spaces collapsed to single spaces; null stays null.
     */
    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\\s+", " ").trim();
    }

    /**
     * A subject without its reply and forward prefixes ("Re: Fwd: x" gives "x").
     */
    public static String stripThreadPrefix(String subject) {
        if (subject == null) {
            return null;
        }
        String s = subject.trim();
        String previous;
        do {
            previous = s;
            s = s.replaceFirst("(?i)^(re|fw|fwd|aw|wg)(\\[\\d+\\])?\\s*:\\s*", "");
        } while (!s.equals(previous));
        return s;
    }

    public static String cleanSubject(String subject) {
        return sanitize(stripThreadPrefix(subject));
    }

    /**
     * A folder path shown by its last part ("INBOX/Work" gives "Work").
     */
    public static String formatFolderName(String name) {
        if (name == null) {
            return null;
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('.'));
        return slash >= 0 && slash < name.length() - 1 ? name.substring(slash + 1) : name;
    }

    /**
     * Adds "@domain" to a user name that has none. With replace set, an address's own domain is
     * replaced.
     */
    public static String appendDomain(String email, String domain, boolean replace) {
        if (email == null) {
            return null;
        }
        int at = email.indexOf('@');
        if (at < 0) {
            return email + "@" + domain;
        }
        return replace ? email.substring(0, at) + "@" + domain : email;
    }

    /**
     * JSON objects and arrays, numbers and booleans can be put into a script as they are.
     */
    public static boolean isJsonValue(Object value) {
        return value instanceof JSONObject || value instanceof JSONArray
                || value instanceof Number || value instanceof Boolean;
    }

    public static boolean isPlainValue(Object value) {
        return value instanceof Number || value instanceof Boolean;
    }

    public static boolean isRawJsValue(Object value) {
        return isJsonValue(value) || value == JSONObject.NULL;
    }

    // ---- network

    public static ConnectivityManager connectivity(Context context) {
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = connectivity(context);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isOnline(Context context) {
        return checkNetworkState(context) == NetworkState.CONNECTED;
    }

    /**
     * No usable network gives NO_NETWORK_AVAILABLE; a network that failed the system's internet
     * check gives ALL_PING_FAIL_HTTP_FAIL.
     */
    public static NetworkState checkNetworkState(Context context) {
        if (!isNetworkAvailable(context)) {
            return NetworkState.NO_NETWORK_AVAILABLE;
        }
        ConnectivityManager cm = connectivity(context);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps != null && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return NetworkState.ALL_PING_FAIL_HTTP_FAIL;
        }
        return NetworkState.CONNECTED;
    }

    /**
     * Looks the host's address records up directly, bypassing the system resolver.
     */
    public static DnsLookupResult resolveDns(Context context, boolean checkNetwork, String host) {
        if (checkNetwork && !isNetworkAvailable(context)) {
            return DnsLookupResult.NO_NETWORK;
        }
        try {
            Lookup lookup = new Lookup(host, Type.A);
            Record[] records = lookup.run();
            if (lookup.getResult() == Lookup.SUCCESSFUL && records != null) {
                return new DnsLookupResult(DnsLookupResult.DNS_OK.status, records);
            }
        } catch (Exception e) {
            Log.w(TAG, "DNS lookup of " + host + " failed", e);
        }
        return DnsLookupResult.DNS_FAILED;
    }

    public static String getNetworkDiagnostics() {
        Context context = appContext();
        return "[network: " + checkNetworkState(context).describe() + "]";
    }

    public static String getConnectionDiagnostics(ConnectionInfo reason) {
        return "[network: " + (reason != null ? reason.describe() : "unknown") + "]";
    }

    public static String getDebugInfo() {
        return "[sdk " + Build.VERSION.SDK_INT + ", " + Build.MANUFACTURER + " " + Build.MODEL + "] "
                + getNetworkDiagnostics();
    }

    /**
     * Posts a JSON body to the url and returns the response.
     */
    public static HttpResponse postJson(String url, String json) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/json");
        post.setEntity(new StringEntity(json, "UTF-8"));
        return new DefaultHttpClient().execute(post);
    }

    // ---- addresses

    /**
     * The name to show for an address: its personal name, else the address itself.
     */
    public static String formatAddress(Address address) {
        if (address == null) {
            return "";
        }
        String personal = address.getPersonal();
        if (personal != null && !personal.trim().isEmpty()) {
            return personal.trim();
        }
        String email = address.getAddress();
        return email != null ? email : "";
    }

    public static String getDisplayName(Address address) {
        return formatAddress(address);
    }

    /**
     * "Name <address>" where a name is known, else the address.
     */
    public static String getDisplayAddress(Address address) {
        if (address == null) {
            return "";
        }
        String personal = address.getPersonal();
        String email = address.getAddress();
        if (personal != null && !personal.trim().isEmpty() && email != null) {
            return personal.trim() + " <" + email + ">";
        }
        return email != null ? email : formatAddress(address);
    }

    /**
     * The addresses without the given one (compared by address, ignoring case).
     */
    public static Address[] toArrayExcluding(Address self, List<Address> addresses) {
        List<Address> result = new ArrayList<Address>();
        String own = self != null ? normalizeAddress(self.getAddress()) : null;
        for (Address address : addresses) {
            if (address == null) {
                continue;
            }
            if (own != null && own.equals(normalizeAddress(address.getAddress()))) {
                continue;
            }
            result.add(address);
        }
        return result.toArray(new Address[0]);
    }

    // ---- list rows

    /**
     * Subject and preview in one text: the subject styled (bold when unread), then the preview.
     */
    public static SpannableStringBuilder buildSubjectSpan(String subject, String preview, boolean read,
            CharacterStyle subjectColor, CharacterStyle unreadStyle) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String s = subject != null ? subject : "";
        builder.append(s);
        if (subjectColor != null && s.length() > 0) {
            builder.setSpan(CharacterStyle.wrap(subjectColor), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!read && unreadStyle != null && s.length() > 0) {
            builder.setSpan(CharacterStyle.wrap(unreadStyle), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (preview != null && !preview.isEmpty()) {
            if (s.length() > 0) {
                builder.append(" ");
            }
            builder.append(preview);
        }
        return builder;
    }

    /**
     * Shows "online" in green or "offline" in grey.
     */
    public static void setPresenceIndicator(TextView view, boolean connected, Resources resources) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(connected ? "online" : "offline");
        view.setTextColor(connected ? Color.parseColor("#4CAF50") : Color.GRAY);
    }

    /**
     * Marks the view as present (full opacity) or away (dimmed).
     */
    public static void applyPresence(View view, boolean connected, Resources resources) {
        if (view == null) {
            return;
        }
        if (view instanceof TextView) {
            setPresenceIndicator((TextView) view, connected, resources);
        } else {
            view.setAlpha(connected ? 1f : 0.5f);
        }
    }

    /**
     * A scheduled send time as a date and time, in the user's format.
     */
    public static String formatScheduleTime(Context context, String prefix, String suffix, long time) {
        String when = DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
        return (prefix != null ? prefix : "") + when + (suffix != null ? suffix : "");
    }

    // ---- sync and checks

    /**
     * Syncing runs only while the system's master sync is on and a network is there.
     */
    public static boolean canSync(Context context) {
        return ContentResolver.getMasterSyncAutomatically() && isNetworkAvailable(context);
    }

    /**
     * The purchase check always runs.
     */
    public static boolean isPurchaseCheckEnabled() {
        return true;
    }

    /**
     * Billing talks to the real store: there is no test mode.
     */
    public static boolean isTestMode() {
        return false;
    }

    /**
     * Dark hours run from 20:00 to 07:00 local time.
     */
    public static boolean isInDarkHours() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 20 || hour < 7;
    }

    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- accounts and counts

    /**
     * The unread count of one folder of the account, from the folders the server last reported.
     * With intelligent set, the server's smart counter is used instead of the plain unread count.
     * A folder that is not known gives -1 when allowUnknown is set, else 0.
     */
    public static int getUnreadCount(MailAccount account, String folderName, boolean intelligent, boolean allowUnknown) {
        int unknown = allowUnknown ? -1 : 0;
        if (account == null || folderName == null) {
            return unknown;
        }
        InfraFolder folder = findInfraFolder(account, folderName);
        if (folder == null) {
            return unknown;
        }
        return intelligent ? folder.intelligentCounter : folder.unreadCount;
    }

    /**
     * The folder of the account whose path, name or id equals the given name.
     */
    public static InfraFolder findInfraFolder(MailAccount account, String folderName) {
        InfraFolder[] folders = account.getInfraFolders();
        if (folders == null) {
            return null;
        }
        for (InfraFolder folder : folders) {
            if (folder != null && (folderName.equals(folder.getIdentifierName()) || folderName.equals(folder.name)
                    || folderName.equals(folder.id))) {
                return folder;
            }
        }
        return null;
    }

    /**
     * The unread messages of every account's inbox, added up. Unknown counts add nothing. With
     * withSent set, each account's sent folder is counted too; with clamp set, a result below zero
     * gives 0.
     */
    public static int getUnifiedUnreadCount(boolean intelligent, boolean withSent, boolean clamp) {
        int total = 0;
        for (MailAccount account : BluePreferences.get().getAccounts()) {
            total += Math.max(0, getUnreadCount(account, account.getInboxFolderName(), intelligent, false));
            if (withSent && Blue.useSentFolderWithUnreadCalculation()) {
                total += Math.max(0, getUnreadCount(account, account.getSentFolderName(), intelligent, false));
            }
        }
        return clamp ? Math.max(0, total) : total;
    }

    /**
     * The kind of the folder that the name stands for in the account.
     */
    public static LocalStore.SpecialFolderType getFolderType(MailAccount account, String folderName) {
        if (folderName == null || account == null) {
            return LocalStore.SpecialFolderType.REGULAR;
        }
        if (folderName.equals(account.getInboxFolderName())) {
            return LocalStore.SpecialFolderType.INBOX;
        } else if (folderName.equals(account.getDraftsFolderName())) {
            return LocalStore.SpecialFolderType.DRAFT;
        } else if (folderName.equals(account.getSentFolderName())) {
            return LocalStore.SpecialFolderType.SENT;
        } else if (folderName.equals(account.getTrashFolderName())) {
            return LocalStore.SpecialFolderType.TRASH;
        } else if (folderName.equals(account.getSpamFolderName())) {
            return LocalStore.SpecialFolderType.SPAM;
        } else if (folderName.equals(account.getArchiveFolderName())) {
            return LocalStore.SpecialFolderType.ARCHIVE;
        } else if (folderName.equals(account.getOutboxFolderName())) {
            return LocalStore.SpecialFolderType.OUTBOX;
        }
        return LocalStore.SpecialFolderType.REGULAR;
    }

    /**
     * The account's name of the folder of that kind; the inbox for a regular folder (or none
     * given).
     */
    public static String getFolderNameForType(MailAccount account, LocalStore.SpecialFolderType type) {
        if (account == null) {
            return null;
        }
        if (type == null) {
            return account.getInboxFolderName();
        }
        switch (type) {
            case DRAFT:
                return account.getDraftsFolderName();
            case SENT:
                return account.getSentFolderName();
            case TRASH:
                return account.getTrashFolderName();
            case SPAM:
                return account.getSpamFolderName();
            case ARCHIVE:
                return account.getArchiveFolderName();
            case OUTBOX:
                return account.getOutboxFolderName();
            default:
                return account.getInboxFolderName();
        }
    }

    /**
     * The folder of that kind in the account, by name (see getFolderNameForType).
     */
    public static String getFolderName(MailAccount account, LocalStore.SpecialFolderType type) {
        return getFolderNameForType(account, type);
    }

    /**
     * The key of the account's per-folder maps (last checked times, load-more dates): they are
     * keyed by folder name.
     */
    public static String getFolderKey(MailAccount account, LocalStore.SpecialFolderType type) {
        return getFolderNameForType(account, type);
    }

    /**
     * The addresses (To and Cc) the message went to, without the account's own.
     */
    public static List<String> getRecipients(LocalStore.MessageRecord message, MailAccount account) {
        List<String> result = new ArrayList<>();
        if (message == null) {
            return result;
        }
        String own = account != null && account.getEmail() != null ? normalizeAddress(account.getEmail()) : null;
        MessageItem.RecipientType[] types = {MessageItem.RecipientType.TO, MessageItem.RecipientType.CC};
        for (MessageItem.RecipientType type : types) {
            Address[] addresses;
            try {
                addresses = message.getRecipients(type);
            } catch (MessagingException e) {
                continue;
            }
            if (addresses == null) {
                continue;
            }
            for (Address address : addresses) {
                String email = address != null ? address.getAddress() : null;
                if (email != null && (own == null || !own.equals(normalizeAddress(email))) && !result.contains(email)) {
                    result.add(email);
                }
            }
        }
        return result;
    }

    /**
     * Runs after layout: a date text wider than the date view moves to the extra date view
     * (which takes the room it needs); otherwise the extra view stays hidden.
     */
    public static void updateRelativeDate(Context context, TextView dateView, TextView dateExtraView) {
        if (dateView == null || dateExtraView == null) {
            return;
        }
        CharSequence text = dateView.getText();
        int available = dateView.getWidth() - dateView.getPaddingLeft() - dateView.getPaddingRight();
        if (text != null && text.length() > 0 && available > 0
                && dateView.getPaint().measureText(text, 0, text.length()) > available) {
            dateExtraView.setText(text);
            dateExtraView.setVisibility(View.VISIBLE);
            dateView.setText("");
        } else {
            dateExtraView.setVisibility(View.GONE);
        }
    }

    /**
     * Checkbox mode: the plain date view is hidden and its text is shown in the extra date view.
     * The icon is shown only for today's mail (offset 0 of the relative date cache: 0 today,
     * 1 yesterday, 2 this week, 3 older) and needs an image set by the row.
     */
    public static void bindRelativeDate(Context context, int dateOffset, TextView dateView, TextView dateExtraView, ImageView dateIconView) {
        if (dateView == null || dateExtraView == null) {
            return;
        }
        dateExtraView.setText(dateView.getText());
        dateExtraView.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.GONE);
        if (dateIconView != null) {
            dateIconView.setVisibility(dateOffset == 0 && dateIconView.getDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A fixed uuid for the account at the given list position: the same index always gives the
     * same uuid, so accounts can be renumbered in list order.
     */
    public static String getAccountUuidForIndex(int index) {
        return UUID.nameUUIDFromBytes(("account-" + index).getBytes(Charset.forName("UTF-8"))).toString();
    }

    /**
     * The infra account id of the account whose address is owner; the owner itself when no
     * account has that address.
     */
    public static String resolveOwner(String owner) {
        if (owner == null) {
            return null;
        }
        for (MailAccount account : BluePreferences.get().getAccounts()) {
            String email = account.getEmail();
            if (email != null && email.equalsIgnoreCase(owner)) {
                String infraId = account.getInfraAccountId();
                return infraId != null ? infraId : owner;
            }
        }
        return owner;
    }

    /**
     * The signature a new identity starts with: the user's own where set, else the default text,
     * as HTML when html is set.
     */
    public static String getDefaultSignature(boolean html) {
        String signature = Blue.getUserSignature();
        if (StringUtils.isEmpty(signature)) {
            signature = StringResolver.getInstance().getString("default_signature", R.string.default_signature);
        }
        if (html && signature != null) {
            return signature.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        }
        return signature;
    }

    // ---- features

    /**
     * Push through the cloud is blocked while the push services are turned off.
     */
    public static boolean isCloudPushBlocked() {
        return !Blue.isEnablePushServices();
    }

    /**
     * Instant push runs through the server: it needs the server and push services.
     */
    public static boolean isInstantPushSupported(MailAccount account) {
        return account != null && Blue.isEnableServerServices() && Blue.isEnablePushServices();
    }

    /**
     * Direct push keeps a connection to the mail server itself: Exchange and IMAP accounts.
     */
    public static boolean isDirectPushSupported(MailAccount account) {
        if (account == null) {
            return false;
        }
        if (account.isExchangeAccount()) {
            return true;
        }
        Store.StoreType type = account.getStoreType();
        return type == Store.StoreType.IMAP || type == Store.StoreType.EWS;
    }

    /**
     * Contacts get notification channels of their own where the platform has channels.
     */
    public static boolean isContactChannelsEnabled() {
        return supportsNotificationChannels();
    }

    /**
     * Small notifications leave the sender's picture out.
     */
    public static boolean isLargeIconDisabled() {
        return Blue.isEnableSmallNotification();
    }

    /**
     * Before channels, a silent notification could still vibrate, so vibration is set by hand.
     */
    public static boolean isVibrateWorkaroundNeeded() {
        return !supportsNotificationChannels();
    }

    /**
     * A watch is paired when the watch companion app is installed.
     */
    public static boolean isWearEnabled() {
        return isPackageInstalled("com.google.android.wearable.app");
    }

    public static boolean isWearNotificationsEnabled() {
        return isWearEnabled() && Blue.isWearFullNotifications();
    }

    /**
     * Prompts are shown only while the app is in the foreground.
     */
    public static boolean isPromptEnabled() {
        return Blue.isInForground();
    }

    /**
     * Sending through the app's own channel needs the server services and the feature turned on.
     */
    public static boolean isSendAlternateEnabled() {
        return Blue.isEnableServerServices() && Blue.isImailEnabled();
    }

    /**
     * Sharing a message makes a link on the server.
     */
    public static boolean isShareEnabled() {
        return Blue.isEnableServerServices();
    }

    /**
     * Accounts are loaded at start once the databases are at the current version.
     */
    public static boolean isAccountPreloadEnabled() {
        return Blue.areDatabasesUpToDate();
    }

    /**
     * The writing assistant runs on the server, where the device supports it, as a subscriber's
     * feature for a user who has premium.
     */
    public static boolean isGemEnabledForUser() {
        return Blue.isGemSupported() && Blue.isEnableServerServices() && PremiumManager.getInstance().hasPremium();
    }

    // ---- contacts

    /**
     * The contacts screens are set up once a contacts session exists.
     */
    public static boolean isInitialized(Activity activity) {
        return SessionHolder.isInitialized();
    }

    public static boolean isReadyForContacts(Activity activity) {
        return hasContactsAccess(activity);
    }

    /**
     * Asks for the contacts permission when it is not granted yet.
     */
    public static void prepareContacts(Activity activity) {
        if (!hasContactsAccess(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS_PERMISSION);
        }
    }

    /**
     * Opens the device's contacts list.
     */
    public static void openContactsScreen(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    // ---- address lists

    /**
     * The addresses once each (compared by address, ignoring case), without the account's own.
     */
    public static Address[] buildRecipients(Address self, List<Address> recipients) {
        List<Address> result = new ArrayList<Address>();
        java.util.Set<String> seen = new java.util.HashSet<String>();
        if (self != null && self.getAddress() != null) {
            seen.add(normalizeAddress(self.getAddress()));
        }
        for (Address address : recipients) {
            if (address == null || address.getAddress() == null) {
                continue;
            }
            if (seen.add(normalizeAddress(address.getAddress()))) {
                result.add(address);
            }
        }
        return result.toArray(new Address[0]);
    }

    /**
     * The one the conversation is with: the sender, unless the account sent it, then the first
     * recipient (To before Cc) that is not the account.
     */
    public static Address findCorrespondent(MailAccount account, Address[] from, Address[] to, Address[] cc) {
        String own = account != null && account.getEmail() != null ? normalizeAddress(account.getEmail()) : null;
        Address first = null;
        Address[][] lists = {from, to, cc};
        for (Address[] list : lists) {
            if (list == null) {
                continue;
            }
            for (Address address : list) {
                if (address == null || address.getAddress() == null) {
                    continue;
                }
                if (first == null) {
                    first = address;
                }
                if (own == null || !own.equals(normalizeAddress(address.getAddress()))) {
                    return address;
                }
            }
        }
        return first;
    }

    /**
     * The addresses as names for a list row: up to maxNames names joined with the separator
     * (", " when null), then "+N" for the rest. The account's own address shows as its name;
     * with more than one address only first names are used.
     */
    public static String formatAddresses(MailAccount account, int maxNames, Address[] addresses, Context context, String separator) {
        if (addresses == null || addresses.length == 0) {
            return "";
        }
        String sep = separator != null ? separator : ", ";
        String own = account != null && account.getEmail() != null ? normalizeAddress(account.getEmail()) : null;
        boolean shortNames = addresses.length > 1;
        StringBuilder builder = new StringBuilder();
        int shown = 0;
        int total = 0;
        for (Address address : addresses) {
            if (address == null) {
                continue;
            }
            total++;
            if (shown >= Math.max(1, maxNames)) {
                continue;
            }
            String name;
            if (own != null && address.getAddress() != null && own.equals(normalizeAddress(address.getAddress()))
                    && account.getDescription() != null) {
                name = account.getDescription();
            } else {
                name = formatAddress(address);
            }
            if (shortNames) {
                int at = name.indexOf('@');
                if (at > 0) {
                    name = name.substring(0, at);
                } else {
                    int space = name.indexOf(' ');
                    if (space > 0) {
                        name = name.substring(0, space);
                    }
                }
            }
            if (shown > 0) {
                builder.append(sep);
            }
            builder.append(name);
            shown++;
        }
        if (total > shown) {
            builder.append(" +").append(total - shown);
        }
        return builder.toString();
    }

    /**
     * The senders of a row as formatAddresses shows them (up to maxNames, ", " between); the
     * first sender's full name goes into firstName when one is given.
     */
    public static String formatSenders(MailAccount account, int maxNames, Address[] senders, Context context, org.apache.commons.lang.mutable.MutableObject firstName) {
        if (firstName != null) {
            Address first = null;
            if (senders != null) {
                for (Address address : senders) {
                    if (address != null) {
                        first = address;
                        break;
                    }
                }
            }
            firstName.setValue(first != null ? formatAddress(first) : "");
        }
        return formatAddresses(account, maxNames, senders, context, ", ");
    }

    public static String formatContacts(MailAccount account, int maxNames, Address[] addresses, Context context, String separator) {
        return formatAddresses(account, maxNames, addresses, context, separator);
    }

    public static String formatAddressList(MailAccount account, int maxNames, Address[] addresses, Context context, String separator) {
        return formatAddresses(account, maxNames, addresses, context, separator);
    }

    public static String formatRecipients(MailAccount account, int maxNames, Address[] addresses, Context context, String separator) {
        return formatAddresses(account, maxNames, addresses, context, separator);
    }

    // ---- rows

    /**
     * Sizes the contact picture for the chosen size (40dp large, 32dp small) and its two corner
     * icons (16dp and 12dp); the container takes the picture's width.
     */
    public static void applyContactPictureSize(View container, ImageView picture, ImageView firstIcon, ImageView secondIcon,
            Blue.ContactPictureSize size) {
        boolean large = size != Blue.ContactPictureSize.SMALL;
        int picturePx = dpToPx(large ? 40.0F : 32.0F);
        int iconPx = dpToPx(large ? 16.0F : 12.0F);
        setSize(picture, picturePx, picturePx);
        setSize(firstIcon, iconPx, iconPx);
        setSize(secondIcon, iconPx, iconPx);
        if (container != null && container.getLayoutParams() != null
                && container.getLayoutParams().width >= 0 && container.getLayoutParams().width != picturePx) {
            container.getLayoutParams().width = picturePx;
            container.requestLayout();
        }
    }

    public static void applyPictureSizes(View container, ImageView picture, ImageView firstIcon, ImageView secondIcon,
            Blue.ContactPictureSize size) {
        applyContactPictureSize(container, picture, firstIcon, secondIcon, size);
    }

    private static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Puts the flags view right after the end of the subject's last line, or on the next line when
     * the subject fills its width.
     */
    public static void layoutFlags(Context context, TextView subject, View flags) {
        if (subject == null || flags == null || subject.getLayout() == null) {
            return;
        }
        int lines = subject.getLayout().getLineCount();
        if (lines == 0) {
            return;
        }
        float lineEnd = subject.getLayout().getLineRight(lines - 1) + subject.getPaddingLeft();
        int flagsWidth = flags.getWidth();
        float x = subject.getLeft() + lineEnd + dpToPx(4.0F);
        if (x + flagsWidth > subject.getRight()) {
            flags.setTranslationX(0);
            flags.setTranslationY(subject.getLineHeight());
        } else {
            flags.setTranslationX(x - flags.getLeft());
            flags.setTranslationY(subject.getTop() + subject.getLayout().getLineTop(lines - 1) - flags.getTop());
        }
    }

    // ---- screens and notifications

    /**
     * Rebuilds the options menu of the activity in front.
     */
    public static void invalidateMenus() {
        WeakReference<Activity> reference = ActivityHolder.getInstance().getCurrentActivity();
        final Activity activity = reference != null ? reference.get() : null;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.invalidateOptionsMenu();
                }
            });
        }
    }

    /**
     * Tells whoever waits for the rules that they changed, and rebuilds the activity's menu.
     */
    public static void notifyRulesChanged(FragmentActivity activity) {
        Runnable onRulesLoaded = FilterRuleRegistry.onRulesLoaded;
        if (onRulesLoaded != null) {
            onRulesLoaded.run();
        }
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
    }

    /**
     * With the server services on, runs the action at once. Otherwise asks the user to turn them
     * on; the action runs only after a yes, and onDeclined (when given) after a no.
     */
    public static void requireServerServices(AppCompatActivity activity, final Runnable action, final Runnable onDeclined, String source) {
        if (Blue.isEnableServerServices()) {
            action.run();
            return;
        }
        StringResolver strings = StringResolver.getInstance();
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setMessage(strings.getString("enable_server_services_message", R.string.enable_server_services_message))
                .setPositiveButton(strings.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Blue.setEnableServerServices(true);
                        action.run();
                    }
                })
                .setNegativeButton(strings.getString("cancel_action", R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onDeclined != null) {
                            onDeclined.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Asks the user to turn the push services on. After a yes they are on and saved, and
     * onConfirmed runs; after a no, onCancelled runs (when given).
     */
    public static void showConfirmDialog(final FragmentActivity activity, final Runnable onConfirmed, final Runnable onCancelled) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StringResolver strings = StringResolver.getInstance();
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setMessage(strings.getString("enable_server_services_message", R.string.enable_server_services_message))
                .setPositiveButton(strings.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Blue.setIsEnablePushServices(true);
                        SharedPreferences.Editor editor = BluePreferences.getPreferences(activity).getSharedPreferences().edit();
                        Blue.save(editor);
                        editor.commit();
                        if (onConfirmed != null) {
                            onConfirmed.run();
                        }
                    }
                })
                .setNegativeButton(strings.getString("cancel_action", R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCancelled != null) {
                            onCancelled.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Turns the account over to push through the server (the user accepted the suggestion):
     * the old mode is kept as the previous one, the push services are switched on, the account
     * is saved and the server told to push for it.
     */
    public static void enableServerPush(Activity activity, MailAccount account) {
        if (activity == null || account == null) {
            return;
        }
        if (!Blue.isEnablePushServices()) {
            Blue.setIsEnablePushServices(true);
            SharedPreferences.Editor editor = BluePreferences.getPreferences(activity).getSharedPreferences().edit();
            Blue.save(editor);
            editor.commit();
        }
        account.setPrevFetchMode(account.getFetchMode());
        account.setCloudPushEnabled(true);
        account.setFetchMode(MailAccount.FetchMode.PUSH);
        account.shouldSendDeviceSettings = true;
        account.save(BluePreferences.getPreferences(activity));
        InfraBridge.modifyAccountNotifications(account, account.needsPushMode() && !account.isPushActiveMode());
        InfraBridge.setClientSettings();
    }

    /**
     * Shows the system message with the given id in the activity, as a dialog the user closes.
     */
    public static void showPrompt(Activity activity, Runnable onClose, int messageId, String source) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        StringResolver strings = StringResolver.getInstance();
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setMessage(strings.getString(source + "_" + messageId, R.string.system_msg_prompt))
                .setPositiveButton(strings.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onClose != null) {
                            onClose.run();
                        }
                    }
                })
                .show();
    }

    public static final String ACCOUNT_ERROR_CHANNEL = "account_errors";
    public static final int REQUEST_CONTACTS_PERMISSION = 7002;

    public static NotificationManager notificationManager(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && supportsNotificationChannels() && nm.getNotificationChannel(ACCOUNT_ERROR_CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(ACCOUNT_ERROR_CHANNEL,
                    StringResolver.getInstance().getString("account_errors_channel", R.string.account_errors_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return nm;
    }

    /**
     * A notification naming the account and the error, one per account.
     */
    public static void showAccountErrorNotification(MailAccount account, String error) {
        Context context = appContext();
        NotificationManager nm = context != null ? notificationManager(context) : null;
        if (nm == null || account == null) {
            return;
        }
        String title = account.getDescription() != null ? account.getDescription() : account.getEmail();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ACCOUNT_ERROR_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(title)
                .setContentText(error)
                .setAutoCancel(true);
        nm.notify(ACCOUNT_ERROR_CHANNEL, account.getUuid() != null ? account.getUuid().hashCode() : 0, builder.build());
    }

    /**
     * A notification that opens the system's sync settings, where master sync is turned on.
     */
    public static void showEnableMasterSyncReminder() {
        Context context = appContext();
        NotificationManager nm = context != null ? notificationManager(context) : null;
        if (nm == null) {
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ACCOUNT_ERROR_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_sync_noanim)
                .setContentText(StringResolver.getInstance().getString("enable_master_sync_reminder", R.string.enable_master_sync_reminder))
                .setContentIntent(getActivityPendingIntent(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        nm.notify(ACCOUNT_ERROR_CHANNEL, MASTER_SYNC_NOTIFICATION_ID, builder.build());
    }

    public static final int MASTER_SYNC_NOTIFICATION_ID = 66667;

    /**
     * Gives the account new channel ids: a channel's settings can't change once it is made, so
     * the next notification makes fresh channels with the settings just applied.
     */
    public static void refreshNotificationChannels(MailAccount account) {
        account.setEmailNotificationChannelId(account.getEmailNotificationChannelId() + 1);
        account.setSilentNotificationChannelId(account.getSilentNotificationChannelId() + 1);
    }

    public static int lastBadgeCount = -1;

    /**
     * Sends the unread total to the launcher's badge, when it changed and the launcher takes
     * badges.
     */
    public static void updateBadge() {
        Context context = appContext();
        if (context == null || Blue.isBadgerNotSupported()) {
            return;
        }
        int count = getUnifiedUnreadCount(false, true, true);
        if (count == lastBadgeCount) {
            return;
        }
        lastBadgeCount = count;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    /**
     * Writes the settings, with the daily counters just reset, to the preferences.
     */
    public static void updateDailyStats() {
        Context context = appContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = BluePreferences.getPreferences(context).getSharedPreferences().edit();
        Blue.save(editor);
        editor.apply();
    }

    /**
     * Sets the alarm that switches the theme at the next edge of the dark hours (20:00 or 07:00).
     * The request code and intent match the ones the receiver cancels with.
     */
    public static void scheduleDarkThemeAlarm(Context context) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour < 7) {
            next.set(Calendar.HOUR_OF_DAY, 7);
        } else if (hour < 20) {
            next.set(Calendar.HOUR_OF_DAY, 20);
        } else {
            next.add(Calendar.DAY_OF_YEAR, 1);
            next.set(Calendar.HOUR_OF_DAY, 7);
        }
        PendingIntent pendingIntent = getBroadcastPendingIntent(context, 66666,
                new Intent(context, DarkThemeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * The purchases the store holds at start-up are reported to the server, which decides what
     * the accounts may use; nothing is granted here.
     */
    public static void onPurchasesLoaded(List<Message2> purchases) {
        if (purchases == null) {
            return;
        }
        PremiumManager.getInstance().setVerifiedPurchases(purchases);
        for (Message2 purchase : purchases) {
            if (purchase != null && purchase.getProductIds() != null && !purchase.getProductIds().isEmpty()) {
                PurchaseReporter.addPurchase(purchase);
            }
        }
    }

    public static final java.util.Set<String> consumedPurchases = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    /**
     * Marks the purchases as used up, so that each is handled once; the store is not told, and
     * nothing is granted here.
     */
    public static void consumePurchases(List<Message2> purchases) {
        for (Message2 purchase : purchases) {
            if (purchase != null && purchase.getSignedData() != null) {
                consumedPurchases.add(purchase.getSignedData());
            }
        }
    }
}
