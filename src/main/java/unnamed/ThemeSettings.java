package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;


/**
 * The colors and flags of the current theme, read by views as they draw. refresh() sets them
 * from the system's night mode; setDarkTheme() sets them for a light or dark theme.
 */
public class ThemeSettings {
    public static final ThemeManager instance = new ThemeManager();

    /**
     * Several screens name the dark-theme flag differently; all of these hold the same value.
     */
    public boolean darkTheme;
    public boolean isDarkTheme;
    public boolean darkThemeEnabled;
    public boolean isDarkMode;
    public boolean darkMode;
    public boolean dark;
    public boolean dimTheme;

    public boolean darkIcons;
    public boolean invertIcons = true;
    public boolean tintIcons;
    public boolean tintImages;
    public boolean tintAccentIcons;
    public boolean useCustomAccent;
    public int customAccent;

    public int accentColor;
    public int primaryColor;
    public int backgroundColor;
    public int secondaryText;
    public int unreadColor;
    public int listBackgroundColor;
    public int linkColor;
    public int linkForegroundColor;
    public int lineConnectorColor;
    public int chipOutlineColor;
    public int bottomBarColor;
    /** Drawable resource ids. */
    public int chipBackground;
    public int foregroundDrawable;
    /** Sizes in pixels; 0 lets the layout decide. */
    public int headerHeight;
    public int listWidth;

    public ThemeSettings() {
        setDarkTheme(false);
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    public static ThemeManager get() {
        return instance;
    }

    public static ThemeManager getSettings() {
        return instance;
    }

    /**
     * The colour the context's theme gives the attribute (such as colorAccent), or 0 when the
     * theme does not set it.
     */
    public int getThemeColor(Context context, int attr) {
        android.util.TypedValue value = new android.util.TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0 && value.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            return context.getResources().getColor(value.resourceId, context.getTheme());
        }
        return value.data;
    }

    /**
     * Follows the night mode of the given context's configuration.
     */
    public void refresh(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        setDarkTheme(night == Configuration.UI_MODE_NIGHT_YES);
    }

    public synchronized void setDarkTheme(boolean enabled) {
        darkTheme = enabled;
        isDarkTheme = enabled;
        darkThemeEnabled = enabled;
        isDarkMode = enabled;
        darkMode = enabled;
        dark = enabled;
        dimTheme = false;
        darkIcons = enabled;
        tintIcons = enabled;
        tintImages = enabled;
        tintAccentIcons = enabled;

        primaryColor = Color.parseColor("#1976D2");
        int accent = enabled ? Color.parseColor("#64B5F6") : primaryColor;
        accentColor = useCustomAccent ? customAccent : accent;
        backgroundColor = enabled ? Color.parseColor("#1E1E1E") : Color.WHITE;
        listBackgroundColor = enabled ? Color.parseColor("#121212") : Color.WHITE;
        secondaryText = enabled ? Color.parseColor("#B3FFFFFF") : Color.parseColor("#8A000000");
        unreadColor = accentColor;
        linkColor = accentColor;
        linkForegroundColor = enabled ? Color.WHITE : accentColor;
        lineConnectorColor = enabled ? Color.parseColor("#424242") : Color.parseColor("#E0E0E0");
        chipOutlineColor = enabled ? Color.parseColor("#616161") : Color.parseColor("#BDBDBD");
        bottomBarColor = enabled ? Color.parseColor("#212121") : Color.parseColor("#FAFAFA");
        chipBackground = 0;
        foregroundDrawable = 0;
    }

    /**
     * A custom accent replaces the theme's accent until it is cleared.
     */
    public synchronized void setCustomAccent(boolean use, int color) {
        useCustomAccent = use;
        customAccent = color;
        setDarkTheme(darkTheme);
    }
}
