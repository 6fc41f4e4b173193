package unnamed;

/**
 * Something that can be told of the Completable it depends on, so that cancelling that one can
 * reach this one too.
 */
public interface ListenerSource {
    ListenerSource addListener(Completable parent);
}
