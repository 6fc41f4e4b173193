package unnamed;

import java.util.Arrays;
import java.util.Collection;

/**
 * A transformation that applies one or more transformation on an object consecutively. The
 * transformations will be applied in the order in which they are provided in {@link
 * #MultiTransformation(Transformation[])}.
 *
 * @param <T> The type of the transcoded resource.
 */
public class MultiTransformation<T> implements Transformation<T> {
  public String id;
  public final Collection<? extends Transformation<T>> transformations;

  @SafeVarargs
  public MultiTransformation(Transformation<T>... transformations) {
    if (transformations.length < 1) {
      throw new IllegalArgumentException(
          "MultiTransformation must contain at least one Transformation");
    }
    // Arrays.asList wraps the varargs array without copying, so later writes to that array show
    // through.
    this.transformations = Arrays.asList(transformations);
  }

  @Override
  public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
    Resource<T> previous = resource;
    for (Transformation<T> transformation  : transformations) {
      Resource<T> transformed = transformation.transform(previous, outWidth, outHeight);
      // Intermediate results are recycled once replaced. The input and any result a step returns
      // unchanged are kept. For A→B→C, B is recycled and A never is.
      if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
        previous.recycle();
      }
      previous = transformed;
    }
    return previous;
  }

  @Override
  public String getId() {
    // Built once from the child ids in order and then cached. Without synchronization, concurrent
    // first calls may each build the same string.
    if (id == null) {
      StringBuilder result = new StringBuilder();
      for (Transformation<T> transformation : transformations) {
        result.append(transformation.getId());
      }
      id = result.toString();
    }
    return id;
  }
}
