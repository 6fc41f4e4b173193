package unnamed;

public class FormattedString {
    public String text;

    /**
     * Formats once here, so a format/argument mismatch throws at construction, not in toString.
     */
    public FormattedString(String format, Object... args) {
        text = String.format(format, args);
    }

    @Override
    public String toString() {
        return text;
    }
}
