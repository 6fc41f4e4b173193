/*
 * toTask creates an mD, registers a PendingResultListener on the given ll carrying the result,
 * that mD, the transform and the shared converter, then returns mD.a(). toVoidTask is toTask with
 * a VoidResultTransform.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Helpers to convert a pending result to a task.
 */
public class PendingResultTasks {
  /**
   * One DefaultStatusConverter instance is shared by every toTask call.
   */
  public static final StatusConverter statusConverter = new DefaultStatusConverter();

  public interface StatusConverter {
    ApiResult convert(Status status);
  }

  public interface ResultTransform<R extends ResultValue, T> {
    T apply(R result);
  }

  public static <R extends ResultValue, T> lD<T> toTask(ll<R> result,
                                                         ResultTransform<R, T> transform) {
    StatusConverter converter = statusConverter;
    final mD taskSource = new mD<>();

    // The listener is registered before the task is returned, so the task's outcome depends only
    // on the listener and the mD it holds.
    result.b(new PendingResultListener(result, taskSource, transform,
        converter));

    return taskSource.a();
  }

  public static <R extends ResultValue> lD<Void> toVoidTask(ll<R> result) {

    return toTask(result, new VoidResultTransform());
  }
}
