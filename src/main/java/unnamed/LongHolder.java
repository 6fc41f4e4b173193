package unnamed;

/**
 * Holds one long value.
 */
public class LongHolder {
    public final long value;

    public LongHolder(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
