package unnamed;

import com.google.android.gms.common.api.Status;

/**
 * A failed call to a service, carrying the call's status.
 */
public class ApiResult extends Exception {
    public final Status status;

    public ApiResult(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
