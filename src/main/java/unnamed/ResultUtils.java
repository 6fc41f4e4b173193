package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * Helpers for the results of service calls.
 */
public final class ResultUtils {
    /** Turns the status of a failed call into the error handed to the caller. */
    public interface Converter {
        ApiResult convert(Status status);
    }
}
