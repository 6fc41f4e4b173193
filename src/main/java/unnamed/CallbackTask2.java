/*
 * A Callable that loads the result for its key through RequestClient.loadResult, passes both parts
 * of the returned pair to the listener, and returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class CallbackTask2 implements Callable {
    public final RequestClient owner;
    public final String key;
    public final ResultListener callback;

    @Override
    public final Object call() throws Exception {
        LoadedResult info = RequestClient.loadResult(owner, key);
        callback.onResult(info.getFirst(), info.getSecond());
        return null;
    }

    public CallbackTask2(RequestClient input, String name, ResultListener cb) {
        owner = input;
        key = name;
        callback = cb;
    }
}
