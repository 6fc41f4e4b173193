/*
 * A Future that can also take completion listeners.
 */
package unnamed;

import java.util.concurrent.Future;

public interface ListenableFuture<T> extends Completable, Future<T> {
    ListenableFuture<T> addListener(FutureListener<T> listener);

    <C extends FutureListener<T>> C chainListener(C listener);
}
