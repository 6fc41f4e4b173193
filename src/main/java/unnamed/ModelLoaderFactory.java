package unnamed;

import android.content.Context;

/**
 * Makes the ModelLoader for one model class and data class; registered in a ModelLoaderRegistry,
 * which passes itself so that a loader can be built on top of other loaders.
 */
public interface ModelLoaderFactory<T, Y> {

    ModelLoader<T, Y> build(Context context, ModelLoaderRegistry factories);
}
