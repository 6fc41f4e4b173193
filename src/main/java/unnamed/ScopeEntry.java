/*
 * Pairs a scope with a target and a set of names that starts empty. getNames returns the set
 * itself, so callers add names to it directly.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class ScopeEntry {
  public final Scope scope;
  public final Set<String> names = new HashSet<String>();
  public final ScopeTarget target;

  public ScopeEntry(final Scope scope,
      final ScopeTarget target) {
    this.scope = scope;
    this.target = target;
  }

  public Scope getScope() {
    return this.scope;
  }

  public Set<String> getNames() {
    return this.names;
  }

  public ScopeTarget getTarget() {
    return this.target;
  }

}
