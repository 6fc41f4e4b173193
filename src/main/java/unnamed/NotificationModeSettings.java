package unnamed;

/**
 * How an account alerts on new mail: sound, vibration and LED light.
 */
public class NotificationModeSettings {

    /**
     * Which senders may notify: everyone, people only (no clusters), or VIP contacts only.
     * Stored by code.
     */
    public enum Filter {
        ALL(0),
        PEOPLE(1),
        VIP(2);

        public final int code;

        Filter(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** The stored value of the filter: its code. */
        public int getValue() {
            return code;
        }

        /** Null for a code that names no filter. */
        public static Filter fromCode(int code) {
            for (Filter filter : values()) {
                if (filter.code == code) {
                    return filter;
                }
            }
            return null;
        }
    }

    /** "off, on" pairs in ms for each vibrate pattern; the first one is like the default. */
    public static final long[][] VIBRATE_PATTERNS = {
        {300, 200},
        {100, 200},
        {100, 500},
        {200, 200},
        {300, 400},
        {100, 1000}
    };

    public boolean vibrate;
    public int vibratePattern;
    public int vibrateTimes;
    public boolean soundEnabled;
    public String soundUri;
    public boolean ledEnabled;
    public int ledColor;

    /**
     * The vibrate pattern for Notification: the chosen "off, on" pair repeated times times.
     * An unknown pattern falls back to the first one; fewer than one repetition gives one.
     */
    public static long[] getVibration(int pattern, int times) {
        long[] base = pattern >= 0 && pattern < VIBRATE_PATTERNS.length ? VIBRATE_PATTERNS[pattern] : VIBRATE_PATTERNS[0];
        int repeat = Math.max(1, times);
        long[] result = new long[base.length * repeat];
        for (int i = 0; i < repeat; i++) {
            System.arraycopy(base, 0, result, i * base.length, base.length);
        }
        return result;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean shouldVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public int getVibratePattern() {
        return vibratePattern;
    }

    public void setVibratePattern(int vibratePattern) {
        this.vibratePattern = vibratePattern;
    }

    public int getVibrateTimes() {
        return vibrateTimes;
    }

    public void setVibrateTimes(int vibrateTimes) {
        this.vibrateTimes = vibrateTimes;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean shouldRing() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    /** The ringtone is the sound uri. */
    public String getRingtone() {
        return soundUri;
    }

    public void setRingtone(String ringtone) {
        this.soundUri = ringtone;
    }

    public boolean isLedEnabled() {
        return ledEnabled;
    }

    public void setLedEnabled(boolean ledEnabled) {
        this.ledEnabled = ledEnabled;
    }

    public int getLedColor() {
        return ledColor;
    }

    public void setLedColor(int ledColor) {
        this.ledColor = ledColor;
    }
}
