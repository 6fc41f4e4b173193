package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for running tasks asynchronously.
 */
public class AsyncTasks {
    /**
     * The Boolean from call is ignored and every callback is empty, so the caller gets neither a
     * result nor an error.
     */
    public static void runInBackground(final m30 task){
        W20.b(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                task.run();
                return false;
            }
        }).f(j40.b()).a(new X20<Boolean>() {
            @Override
            public void b(d30 d) {

            }

            @Override
            public void a(Boolean aBoolean) {

            }

            @Override
            public void c(Throwable e) {

            }
        });

    }

    public static void runFiveTimes(final m30 task){
        W20.c(5).f(j40.b()).d(a30.a()).a(new X20<Integer>(){
            @Override
            public void b(d30 d) {

            }

            @Override
            public void a(Integer aLong) {
                // Exceptions from each run are caught and discarded.
                try {
                    task.run();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void c(Throwable e) {

            }
        });
    }

    public static void runDelayed(final m30 task, TimeUnit unit, long delay){
      W20.g(delay, unit).d(a30.a()).a(new X20<Long>() {
          @Override
          public void a(Long l) {
              // Exceptions from the delayed run are caught and discarded.
              try {
                  task.run();
              } catch (Exception ignored) {
              }
          }

          @Override
          public void b(d30 d) {

          }

          @Override
          public void c(Throwable e) {

          }
      });
    }
}
