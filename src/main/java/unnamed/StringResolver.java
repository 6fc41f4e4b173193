package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Looks up user-visible text by key. A key that has an override (kept in the "string_overrides"
 * preferences, re-read by reload) gives the override; any other key falls back to the string
 * resource passed beside it.
 */
public class StringResolver {
    public static final String PREFS_NAME = "string_overrides";

    public static final StringResolver instance = new StringResolver();

    public Context context;
    public final Map<String, String> overrides = new HashMap<String, String>();

    public static StringResolver getInstance() {
        return instance;
    }

    public static StringResolver get() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        reload();
    }

    /**
     * Drops the overrides held in memory and reads them again.
     */
    public synchronized void reload() {
        overrides.clear();
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                overrides.put(entry.getKey(), (String) entry.getValue());
            }
        }
    }

    public Context getContext() {
        if (context == null && Blue.app != null) {
            context = Blue.app;
        }
        return context;
    }

    public synchronized String getString(String key, int resId) {
        String value = key != null ? overrides.get(key) : null;
        if (value != null) {
            return value;
        }
        Context ctx = getContext();
        if (resId != 0 && ctx != null) {
            return ctx.getString(resId);
        }
        if (key != null && ctx != null) {
            int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
            if (id != 0) {
                return ctx.getString(id);
            }
        }
        return key;
    }

    public String getString(String key, int resId, Object... args) {
        return getFormattedString(key, resId, args);
    }

    /**
     * The text for the key in the given locale: an override wins, else the resource as the
     * given locale has it.
     */
    public synchronized String getLocalizedString(String key, int resId, Locale locale) {
        String value = key != null ? overrides.get(key) : null;
        if (value != null) {
            return value;
        }
        Context ctx = getContext();
        if (ctx == null || locale == null || resId == 0) {
            return getString(key, resId);
        }
        Configuration config = new Configuration(ctx.getResources().getConfiguration());
        config.setLocale(locale);
        return ctx.createConfigurationContext(config).getString(resId);
    }

    public String getLocalizedString(String key, int resId) {
        return getString(key, resId);
    }

    /**
     * The locale the resources currently resolve in.
     */
    public Locale getLocale() {
        Context ctx = getContext();
        if (ctx == null) {
            return Locale.getDefault();
        }
        Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * The text for the key formatted with the count.
     */
    public String getQuantityString(String key, int resId, int count) {
        return getFormattedString(key, resId, count);
    }

    public String resolve(String key, int resId) {
        return getString(key, resId);
    }

    public String getFormattedString(String key, int resId, Object... args) {
        String pattern = getString(key, resId);
        if (pattern == null || args == null || args.length == 0) {
            return pattern;
        }
        return String.format(pattern, args);
    }

    public String format(String key, int resId, Object... args) {
        return getFormattedString(key, resId, args);
    }

    public String formatString(String key, int resId, Object... args) {
        return getFormattedString(key, resId, args);
    }

    /**
     * An override for an array is a JSON array of strings.
     */
    public synchronized String[] getStringArray(String key, int resId) {
        String value = key != null ? overrides.get(key) : null;
        if (value != null) {
            try {
                JSONArray array = new JSONArray(value);
                String[] result = new String[array.length()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = array.getString(i);
                }
                return result;
            } catch (JSONException e) {
                // Not an array: fall back to the resource.
            }
        }
        Context ctx = getContext();
        if (ctx == null) {
            return new String[0];
        }
        return ctx.getResources().getStringArray(resId);
    }

    public String getAppName() {
        return getString("app_name", R.string.app_name);
    }

    public synchronized String getBrandName() {
        String brand = overrides.get("brand_name");
        return brand != null ? brand : getAppName();
    }

    /**
     * The logo size to ask for, "WxH". An override wins; otherwise it follows the screen density
     * (96x96 at xhdpi).
     */
    public synchronized String getLogoSize() {
        String size = overrides.get("logo_size");
        if (size != null) {
            return size;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return null;
        }
        int dpi = ctx.getResources().getDisplayMetrics().densityDpi;
        int px;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            px = 48;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            px = 72;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            px = 96;
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            px = 144;
        } else {
            px = 192;
        }
        return px + "x" + px;
    }
}
