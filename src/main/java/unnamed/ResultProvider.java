/*
 * Supplies a ProviderResult asynchronously, wrapped in the Deferred that get returns.
 */
package unnamed;

public interface ResultProvider {
  Deferred<ProviderResult> get();
}
