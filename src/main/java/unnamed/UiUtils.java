package unnamed;

import android.Manifest;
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
    public static CharSequence buildSubjectSpan(String subject, String preview, boolean read,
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
}
