package unnamed;

/**
 * An error answer from a cloud service, carrying the service's error code.
 */
public class ServiceError extends RuntimeException {
    public final String errorCode;

    public ServiceError(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
