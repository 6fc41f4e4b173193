package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Makes the error for a failed call's status.
 */
public final class StatusHelper {
    public static ApiResult fromStatus(Status status) {
        return new ApiResult(status);
    }
}
