/*
 * Holds one quick reply's id, text, list position, key and a deprecated legacy index, and is
 * Serializable. The getters and setters only read or write the public fields, and getDisplayText
 * chooses what to show. It turns a recognised key into a string resource and resolves it through
 * StringResolver, falling back to the stored text otherwise.
 */
package unnamed;

import com.belroria.blue.R;

import java.io.Serializable;

public class QuickReply implements Serializable {

    public long id;
    public String text;
    public int position;
    public String key;

    /**
     * Deprecated; this class only stores and returns it and never reads it in getDisplayText.
     */
    @Deprecated
    public int legacyIndex;

    public String getText() {
        return text;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns a resolved resource string when the key is one of the eleven listed names, and the
     * raw text otherwise. For example, key "quick_reply_option_3" resolves
     * R.string.quick_reply_option_3 via getString, while key "custom" or an empty key returns text
     * unchanged.
     */
    public String getDisplayText() {
        if (!StringUtils.isEmpty(key)) {
            int resourceId = 0;
            switch (key) {
                case "quick_reply_option_1":
                    resourceId = R.string.quick_reply_option_1;
                    break;
                case "quick_reply_option_2":
                    resourceId = R.string.quick_reply_option_2;
                    break;
                case "quick_reply_option_3":
                    resourceId = R.string.quick_reply_option_3;
                    break;
                case "quick_reply_option_4":
                    resourceId = R.string.quick_reply_option_4;
                    break;
                case "quick_reply_option_5":
                    resourceId = R.string.quick_reply_option_5;
                    break;
                case "quick_reply_option_6":
                    resourceId = R.string.quick_reply_option_6;
                    break;
                case "quick_reply_option_7":
                    resourceId = R.string.quick_reply_option_7;
                    break;
                case "quick_reply_option_8":
                    resourceId = R.string.quick_reply_option_8;
                    break;
                case "quick_reply_option_9":
                    resourceId = R.string.quick_reply_option_9;
                    break;
                case "quick_reply_option_10":
                    resourceId = R.string.quick_reply_option_10;
                    break;
                case "quick_reply_option_10_v2":
                    resourceId = R.string.quick_reply_option_10_v2;
                    break;
            }

            // Zero means no case matched, so an unknown key falls through to the stored text.
            if (resourceId != 0) {
                StringResolver stringResolver = StringResolver.getInstance();
                // Only the _v2 key is resolved with the resolver's current locale; the other keys
                // go through the two-argument getString.
                if (resourceId == R.string.quick_reply_option_10_v2) {
                    return stringResolver.getLocalizedString(key, resourceId, stringResolver.getLocale());
                } else {
                    return stringResolver.getString(key, resourceId);
                }
            }
        }
        return text;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    @Deprecated
    public int getLegacyIndex() {
        return legacyIndex;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Deprecated
    public void setLegacyIndex(int legacyIndex) {
        this.legacyIndex = legacyIndex;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
