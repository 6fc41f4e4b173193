package unnamed;

/**
 * An error answered by the mail server. A connection error means the server refused or dropped
 * the connection (bad credentials or too many connections) rather than failing the request.
 */
public class ServerException extends MessagingException {

    public final boolean connectionError;

    public ServerException(String message, boolean connectionError) {
        super(message);
        this.connectionError = connectionError;
    }

    public ServerException(String message, boolean connectionError, Throwable cause) {
        super(message, cause);
        this.connectionError = connectionError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
