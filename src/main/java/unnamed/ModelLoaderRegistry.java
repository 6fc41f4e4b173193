package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModelLoaderRegistry {
  /**
   * Sentinel cached for pairs no factory can serve; getModelLoader turns it into null, so
   * buildLoadData is never reached.
   */
  public static final ModelLoader NULL_LOADER = new ModelLoader() {
    @Override
    public LoadData buildLoadData(Object model, int width, int height) {
      throw new NoSuchMethodError("This should never be called!");
    }
    @Override
    public String toString() {
      return "NULL_MODEL_LOADER";
    }
  };

  /**
   * Both maps are keyed by model class, then data class; register clears the whole cache.
   */
  public final Map<Class, Map<Class, ModelLoaderFactory>> factories = new HashMap<>();
  public final Map<Class, Map<Class, ModelLoader>> cache = new HashMap<>();
  public final Context context;

  public ModelLoaderRegistry(Context context) {
    // Only the application context is kept and passed to factories.
    this.context = context.getApplicationContext();
  }

  /**
   * Returns a {@link ModelLoader} for the given model and data classes, built from the registered
   * factories, or null if no registered factory can produce one.
   * @param modelClass The class of the model.
   * @param dataClass The class of data to create the resource loader.
   * @param <T> The type of the model.
   * @param <Y> The type of the data the resource loader loads.
   * @return A model loader, or null.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T, Y> ModelLoader<T, Y> getModelLoader(Class<T> modelClass,
      Class<Y> dataClass) {
    ModelLoader<T, Y> result = getCachedLoader(modelClass, dataClass);
    if (result != null) {
      // Identity comparison, since the anonymous sentinel does not override equals.
      if (NULL_LOADER.equals(result)) {
        return null;
      }

      return result;
    }

    ModelLoaderFactory<T, Y> factory = findFactory(modelClass, dataClass);
    if (factory != null) {
      // A null from build is cached but reads as a miss, so that factory is asked again next time.
      result = factory.build(context, this);
      cacheLoader(modelClass, dataClass, result);
    } else {
      // We can't generate a model loader for the given arguments with the registered loader
      // factories. We store a sentinel to avoid checking again.
      cacheNullLoader(modelClass, dataClass);
    }
    return result;
  }

  public final <T, Y> void cacheLoader(Class<T> modelClass, Class<Y> resourceClass,
      ModelLoader<T, Y> modelLoader) {
    // Not locked itself; getModelLoader calls it while holding the registry lock.
    Map<Class, ModelLoader> resourceToLoaderMap = cache.get(modelClass);
    if (resourceToLoaderMap == null) {
      resourceToLoaderMap = new HashMap<>();
      cache.put(modelClass, resourceToLoaderMap);
    }
    resourceToLoaderMap.put(resourceClass, modelLoader);
  }

  /**
   * Caches the null sentinel loader for the given model class and data class.
   *
   * @param modelClass The model class.
   * @param resourceClass The data class.
   * @param <T> The type of the model.
   * @param <Y> The type of the data.
   */
  public final <T, Y> void cacheNullLoader(Class<T> modelClass, Class<Y> resourceClass) {
    cacheLoader(modelClass, resourceClass, NULL_LOADER);
  }

  /**
   * Returns the cached ModelLoader for the given modelClass and resourceClass.
   *
   * This method returns null if nothing has been cached for the given modelClass and
   * resourceClass.
   *
   * @param modelClass The model class.
   * @param resourceClass The data class.
   * @param <T> The type of the model.
   * @param <Y> The type of the data.
   * @return The cached ModelLoader.
   */
  @SuppressWarnings("unchecked")
  public final <T, Y> ModelLoader<T, Y> getCachedLoader(Class<T> modelClass,
      Class<Y> resourceClass) {

    Map<Class, ModelLoader> resourceToLoaderMap = cache.get(modelClass);
    return resourceToLoaderMap != null ? (ModelLoader<T, Y>) resourceToLoaderMap.get(resourceClass)
        : null;
  }

  /**
   * Exact model class first, then any registered supertype or interface; e.g. a factory for
   * CharSequence serves a String model with the same data class. With several matching supertypes
   * the winner depends on HashMap order.
   */
  public final <T, Y> ModelLoaderFactory<T, Y> findFactory(Class<T> modelClass, Class<Y> dataClass) {
    ModelLoaderFactory<T, Y> result = null;
    Map<Class, ModelLoaderFactory> dataClassToFactoryMap = factories.get(modelClass);
    if (dataClassToFactoryMap != null) {
      result = (ModelLoaderFactory<T, Y>) dataClassToFactoryMap.get(dataClass);
    }

    if (result == null) {
      for (Class<?> registeredModelClass : factories.keySet()) {
        if (registeredModelClass.isAssignableFrom(modelClass)) {
          dataClassToFactoryMap = factories.get(registeredModelClass);
          if (dataClassToFactoryMap != null) {
            result = (ModelLoaderFactory<T, Y>) dataClassToFactoryMap.get(dataClass);
            if (result != null) {
                break;
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Registers a factory and returns the {@link ModelLoaderFactory} it replaced. This method returns
   * {@code null} if this was the first registered {@link ModelLoaderFactory} for this model and
   * data class pair, or if the replaced factory is still registered for another pair.
   *
   * @param modelClass The model class.
   * @param dataClass The data class.
   * @param factory The factory to register.
   * @param <T> The type of the model.
   * @param <Y> The type of the data.
   * @return The replaced {@link ModelLoaderFactory}.
   */
  public synchronized <T, Y> ModelLoaderFactory<T, Y> register(Class<T> modelClass,
      Class<Y> dataClass, ModelLoaderFactory<T, Y> factory) {
    // Any new factory can change earlier results, including cached sentinels and supertype
    // matches, so the whole cache is dropped.
    cache.clear();
    Map<Class, ModelLoaderFactory> dataClassToFactoryMap = factories.get(modelClass);
    if (dataClassToFactoryMap == null) {
      dataClassToFactoryMap = new HashMap<>();
      factories.put(modelClass, dataClassToFactoryMap);
    }
    ModelLoaderFactory<T, Y> previous = dataClassToFactoryMap.put(dataClass, factory);
    // The check runs after the put, so re-registering the same factory for the same pair finds it
    // again and returns null.
    if (previous != null) {
      // Only report the replaced factory when no other model/data pair still references it.
      for (Map<Class, ModelLoaderFactory> currentDataClassToFactoryMap : factories.values()) {
        if (currentDataClassToFactoryMap.containsValue(previous)) {
          previous = null;
          break;
        }
      }
    }
    return previous;
  }
}
