/*
 * Reads and replaces ProtoList fields stored in message objects at raw field offsets, in order to
 * freeze, merge or mutate them. When a write is needed and the list is not modifiable, it is
 * swapped for a mutable copy stored back at the same offset.
 */
package unnamed;

import java.util.List;

/**
 * List field schema for {@link ProtoList} fields.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ProtoListSchema extends ListSchemaBase {

  public ProtoListSchema() {
    super(null);
  }

  @SuppressWarnings("unchecked")
  public static <E> ProtoList<E> listField(Object message, long offset) {
    return (ProtoList<E>) UnsafeFields.getObject(message, offset);
  }

  @Override
  public final void makeImmutableListAt(Object message, long offset) {
    ProtoList<?> list = listField(message, offset);
    list.makeImmutable();
  }

  // When both lists are non-empty, other's items are appended to mine, copying mine first if it is
  // frozen; sizes 3 and 2 give a copy with capacity 5. When mine is empty, the field ends up
  // holding other's list object itself.
  @Override
  public final <L> void mergeListsAt(Object msg, Object otherMsg, long offset) {
    ProtoList<L> mine = ProtoListSchema.<L>listField(msg, offset);
    ProtoList<L> other = ProtoListSchema.<L>listField(otherMsg, offset);

    int size = mine.size();
    int otherSize = other.size();
    if (size > 0 && otherSize > 0) {
      if (!mine.isModifiable()) {
        mine = mine.mutableCopyWithCapacity(size + otherSize);
      }
      mine.addAll(other);
    }

    Object toPut = size > 0 ? mine : other;
    UnsafeFields.putObject(msg, offset, toPut);
  }

  // Capacity for the mutable copy: an empty list gives 10 and size 4 gives 8.
  @Override
  public final <L> List<L> mutableListAt(Object message, long offset) {
    ProtoList<L> ys = listField(message, offset);
    if (!ys.isModifiable()) {
      int size = ys.size();
      int newSize = size == 0 ? 10 : size * 2;
      ys = ys.mutableCopyWithCapacity(newSize);
      UnsafeFields.putObject(message, offset, ys);
    }
    return ys;
  }

}
