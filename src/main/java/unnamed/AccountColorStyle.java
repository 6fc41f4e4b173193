package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The colours an account's chip or label is drawn in, made from the account's colour: an active
 * chip is filled with it and written in white, an inactive one is outlined and written in it.
 * Secondary and tertiary styles use the colour more faintly.
 */
public class AccountColorStyle {
    public static final int STYLE_PRIMARY = 0;
    public static final int STYLE_SECONDARY = 1;
    public static final int STYLE_TERTIARY = 2;

    public final int color;
    public final boolean active;
    public final int style;
    public final int backgroundColor;
    public final int textColor;
    public final int borderColor;

    public AccountColorStyle(int color, boolean active, int style) {
        this.color = color;
        this.active = active;
        this.style = style;
        int shade = withAlpha(color, alphaFor(style));
        this.backgroundColor = active ? shade : Color.TRANSPARENT;
        this.textColor = active ? Color.WHITE : shade;
        this.borderColor = shade;
    }

    /** The opacity the style gives the colour: full, about 60% or about 30%. */
    public static int alphaFor(int style) {
        switch (style) {
            case STYLE_SECONDARY:
                return 0x99;
            case STYLE_TERTIARY:
                return 0x4D;
            default:
                return 0xFF;
        }
    }

    public static int withAlpha(int color, int alpha) {
        return Color.argb(alpha * Color.alpha(color) / 0xFF, Color.red(color), Color.green(color), Color.blue(color));
    }

    public int getColor() {
        return color;
    }

    public boolean isActive() {
        return active;
    }

    public int getStyle() {
        return style;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * The chip drawn in this style: a rounded shape filled with the background colour and outlined
     * in the border colour.
     */
    public Drawable getDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(backgroundColor);
        drawable.setStroke(2, borderColor);
        return drawable;
    }
}
