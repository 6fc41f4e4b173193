/*
 * Single-method interface receiving a non-null ApiResponse, so lambdas fit it.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ResultCallback {

  void onResult(@NonNull ApiResponse response);
}
