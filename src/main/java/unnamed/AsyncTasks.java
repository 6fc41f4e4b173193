/*
 * Runs an Action asynchronously with RxJava Singles, either on the io scheduler or on the Android
 * main thread, right away or after a delay. Each helper subscribes with an observer whose
 * callbacks are empty or swallow exceptions. Callers therefore get no result, no error and no
 * Disposable to cancel the work. execute simply forwards to runInBackground.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for running tasks asynchronously.
 */
public class AsyncTasks {
    /**
     * The task runs inside fromCallable on an io thread. Its false return value is ignored, and
     * any exception it throws reaches onError, which drops it.
     */
    public static void runInBackground(final Action task){
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                task.run();
                return false;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    public static void runFiveTimes(final Action task){
        // The value 5 is emitted on an io thread and delivered on the main thread. onSuccess then
        // runs the task exactly once, and any exception from it is swallowed.
        Single.just(5).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Integer>(){
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Integer aLong) {
                try {
                    task.run();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public static void runDelayed(final Action task, TimeUnit unit, long delay){
      // Single.timer emits after the delay on RxJava's default computation scheduler. observeOn
      // then moves delivery to the main thread, so the task runs once there.
      Single.timer(delay, unit).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Long>() {
          @Override
          public void onSuccess(Long l) {
              try {
                  task.run();
              } catch (Exception ignored) {
              }
          }

          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onError(Throwable e) {

          }
      });
    }

    /**
     * Runs the task once on a background thread, like runInBackground.
     */
    public static void execute(final Action task) {
        runInBackground(task);
    }
}
