package unnamed;

import android.util.Pair;

/**
 * Joins a primary and a secondary provider into the value a supplier hands out.
 */
public final class Providers {
    public static Object combine(PrimaryProvider primary, SecondaryProvider secondary) {
        return Pair.create(primary, secondary);
    }
}
