package unnamed;

/**
 * The theme settings under the name some screens use; {@link ThemeSettings#getInstance()}
 * returns this one instance.
 */
public class ThemeManager extends ThemeSettings {
}
