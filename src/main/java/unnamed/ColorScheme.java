package unnamed;

import java.io.Serializable;

/**
 * The colours a contacts or notifications screen is drawn in, passed to it in its arguments.
 * Each setter returns the scheme, so a scheme can be built in one expression.
 */
public class ColorScheme implements Serializable {
    public static final long serialVersionUID = 1L;

    public int backgroundColor;
    public int listBackgroundColor;
    public int headerColor;
    public int headerTextColor;
    public int textColor;
    public int nameColor;
    public int iconColor;
    public int accentColor;

    public ColorScheme() {
    }

    public ColorScheme(int backgroundColor, int textColor, int iconColor, int accentColor) {
        this.backgroundColor = backgroundColor;
        this.listBackgroundColor = backgroundColor;
        this.headerColor = accentColor;
        this.headerTextColor = textColor;
        this.textColor = textColor;
        this.nameColor = textColor;
        this.iconColor = iconColor;
        this.accentColor = accentColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public ColorScheme setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public int getListBackgroundColor() {
        return listBackgroundColor;
    }

    public ColorScheme setListBackgroundColor(int listBackgroundColor) {
        this.listBackgroundColor = listBackgroundColor;
        return this;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public ColorScheme setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
        return this;
    }

    public int getHeaderTextColor() {
        return headerTextColor;
    }

    public ColorScheme setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public ColorScheme setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getNameColor() {
        return nameColor;
    }

    public ColorScheme setNameColor(int nameColor) {
        this.nameColor = nameColor;
        return this;
    }

    public int getIconColor() {
        return iconColor;
    }

    public ColorScheme setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public ColorScheme setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }
}
