package com.sharelib.progress_dialog_text;

/**
 * Stand-in for the share library's InfoTitlesCarrier (not served by any registry here): what an
 * explanation dialog shows, its title, body, a caption under its icon, the button label, the
 * accent colour and the icon.
 */
public class InfoTitlesCarrier {
    public String title;
    public String body;
    public String caption;
    public String buttonText;
    public int accentColor;
    public int iconResId;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
