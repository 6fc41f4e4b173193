package unnamed;

/**
 * The same text checks as {@link StringUtils}, under the name some callers use.
 */
public class TextUtil extends StringUtils {
}
