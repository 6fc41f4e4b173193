package unnamed;

import android.app.job.JobParameters;

/**
 * Represents a callback for Job Services.
 */
public interface JobCallback {

  /**
   * Checks whether the job with the given id should be stopped.
   *
   * @param jobId id of the job.
   * @return true if the job should be stopped, false otherwise.
   */
  boolean shouldStopJob(int jobId);

  /**
   * Notifies a job has finished.
   *
   * @param jobParameters job parameters.
   * @param needsReschedule if the job needs to be rescheduled.
   */
  void onJobFinished(
      JobParameters jobParameters, boolean needsReschedule);
}
