package unnamed;

/**
 * A change applied to a loaded resource, such as a crop or a rounding, before it is shown or
 * cached.
 *
 * @param <T> The type of the resource.
 */
public interface Transformation<T> {

    /**
     * Returns the transformed resource, or the given one unchanged when nothing needs to be done.
     * The resource passed in is not recycled here; the caller owns both.
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    /**
     * A string that identifies this transformation and its settings, used as part of cache keys.
     */
    String getId();
}
