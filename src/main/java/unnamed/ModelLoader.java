package unnamed;

/**
 * Turns a model (a url, a file, an id...) of type T into the data of type Y that a decoder
 * reads, at a given size.
 */
public interface ModelLoader<T, Y> {

    LoadData<Y> buildLoadData(T model, int width, int height);

    /**
     * What a loader hands back: the key that identifies the source in caches, and the data.
     */
    class LoadData<Y> {
        public final Object sourceKey;
        public final Y data;

        public LoadData(Object sourceKey, Y data) {
            this.sourceKey = sourceKey;
            this.data = data;
        }
    }
}
