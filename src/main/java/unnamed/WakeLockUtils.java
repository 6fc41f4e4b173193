package unnamed;

import android.os.PowerManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Utilities to provide unique keys for wake locks and retrieve sanitized
 * packageName list.
 */
public class WakeLockUtils {

  /**
   * Builds unique per process key for the wake lock.
   */
  public static String buildWakeLockKey(
      PowerManager.WakeLock warpedWakeLock,
      String timeout) {
    // The pid fills the high 32 bits and the identity hash the low 32 bits. For example, pid 1234
    // and hash 5 give 5299989643269.
    int myPid = android.os.Process.myPid();
    long pidWithIdentityHash = ((long) myPid << 32)
        | System.identityHashCode(warpedWakeLock);
    // A null or empty timeout adds nothing; otherwise the timeout text follows the number
    // directly.
    return String.valueOf(pidWithIdentityHash)
        + String.valueOf(TextUtils.isEmpty(timeout) ? "" : timeout);
  }

  /**
   * Sanitize for GMS package owning the wake lock.
   */
  public static List<String> stripGmsPackageList(List<String> originalList) {
    // Only a one-element list holding exactly the GMS package becomes null. Other lists, and null,
    // are returned unchanged.
    return originalList != null && originalList.size() == 1
        && "com.google.android.gms".equals(originalList.get(0))
        ? null : originalList;
  }

  /**
   * Sanitize for GMS package owning the wake lock.
   */
  public static String stripGmsPackage(
      String originatingPackage) {
    // Only an exact match becomes null; any other value, null included, is returned as is.
    return "com.google.android.gms".equals(originatingPackage) ? null : originatingPackage;
  }
}
