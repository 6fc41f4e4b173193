/*
 * Presents the keys of an immutable map as a set. The map answers size and membership, while a
 * parallel list supplies ordering, iteration, asList and array copying. Both iterators start at
 * index 0 of that list, so iteration follows the list's order.
 */
package unnamed;

import java.util.Iterator;

public final class ImmutableKeySet extends ImmutableSetBase {

  @Override
  public final boolean isPartialView() {
    throw null;
  }

  public final transient ImmutableMapBase map;
  public final transient ImmutableListBase list;

  public ImmutableKeySet(ImmutableMapBase map, ImmutableListBase list) {
    this.map = map;
    this.list = list;
  }

  @Override
  public final ImmutableListBase asList() {
    return list;
  }

  @Override
  public final ImmutableListIterator immutableIterator() {
    return list.listIterator(0);
  }

  @Override
  public final Iterator iterator() {
    return list.listIterator(0);
  }

  @Override
  public final int size() {
    return map.size();
  }

  @Override
  public final boolean contains(Object object) {
    return map.get(object) != null;
  }

  @Override
  public final int copyIntoArray(Object[] dst, int offset) {
    return list.copyIntoArray(dst, offset);
  }
}
