/*
 * Key with no content; every EmptyKey equals every other, and all share one fixed hash code.
 */
package unnamed;

public final class EmptyKey extends Key {
  public static final EmptyKey instance = new EmptyKey();

  @Deprecated
  public EmptyKey() {}

  @Override
  public boolean equals(Object object) {
    return object == this || object instanceof EmptyKey;
  }

  @Override
  public int hashCode() {
    return EmptyKey.class.hashCode();
  }
}
