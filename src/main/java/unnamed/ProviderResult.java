package unnamed;

/**
 * What a ResultProvider hands back once its work is done. Nothing in the app provides one yet, so
 * it has no members.
 */
public interface ProviderResult {
}
