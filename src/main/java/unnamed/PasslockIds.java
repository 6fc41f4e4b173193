/*
 * Exposes the passlock preferences XML resource id as a constant.
 */
package unnamed;

public final class PasslockIds {

    public static final int passlock_preferences = com.belroria.blue.R.xml.passlock_preferences;
}
