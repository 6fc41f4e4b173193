package unnamed;

import java.util.Objects;

/**
 * Loads, once, the field access that the message schemas rely on, so that a system without it
 * fails when the first parser class loads rather than in the middle of a parse.
 */
public final class ProtoInitializer {
    public static void initialize() {
        Objects.requireNonNull(UnsafeFields.UNSAFE);
    }
}
