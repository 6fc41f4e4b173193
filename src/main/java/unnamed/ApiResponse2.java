package unnamed;

/**
 * The answer of a bridge or server call: an HTTP-style status code, the body text on success and
 * the error text on failure.
 */
public class ApiResponse2 {

    public int statusCode;
    public String body;
    public String error;

    public ApiResponse2() {
    }

    public ApiResponse2(int statusCode, String body, String error) {
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
    }

    public boolean isSuccess() {
        return statusCode == 200;
    }

    /**
     * The answer used when no call was made: no status, no body, and an error saying so.
     */
    public static ApiResponse2 defaultResponse() {
        return new ApiResponse2(0, null, "No response");
    }

    @Override
    public String toString() {
        return "status: " + statusCode + " body: " + body + " error: " + error;
    }
}
