package unnamed;

import java.util.concurrent.Future;

/**
 * attach hands the listener back as its own type.
 */
public interface ListenableFuture<T> extends FutureBase, Future<T> {
    ListenableFuture<T> addListener(Listener<T> listener);

    <C extends Listener<T>> C attach(C listener);
}
