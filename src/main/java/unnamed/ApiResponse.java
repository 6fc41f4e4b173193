package unnamed;

import androidx.annotation.NonNull;

/**
 * A response code together with a debug message.
 */
public final class ApiResponse {
    /**
     * The result code of the response
     */
    public int responseCode;

    /**
     * The debug message of the response.
     */
    public String debugMessage;

    /**
     * Describes the response code and the debug message.
     *
     * @return The description.
     */
    @NonNull
    @Override
    public String toString() {
        final String code = ResponseCodes.describe(responseCode);
        return "Response Code: " + code + ", Debug Message: " + debugMessage;
    }

    /**
     * Constructs a builder for ApiResponse objects.
     *
     * @return A Builder for ApiResponse instances.
     */
    @NonNull
    public static Builder builder() {
        // The builder starts with code 0 and an empty debug message. The null access argument is
        // ignored by the constructor.
        return new Builder(null);
    }

    /**
     * build() sets fields through these static helpers.
     */
    public static void setDebugMessage(ApiResponse response, String debugMessage) {
        response.debugMessage = debugMessage;
    }

    public static void setResponseCode(ApiResponse response, int responseCode) {
        response.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Builds instances of ApiResponse.
     */
    public static class Builder {
        public int responseCode;
        /**
         * Starts empty rather than null, so a response built without a message carries "".
         */
        public String debugMessage = "";

        /**
         * Create a response from builder.
         *
         * @return ApiResponse built from the builder.
         */
        @NonNull
        public ApiResponse build() {
            ApiResponse response = new ApiResponse();
            setResponseCode(response, responseCode);
            setDebugMessage(response, debugMessage);
            return response;
        }

        /**
         * The access argument is not used.
         */
        public Builder(BuilderAccess access) {
        }

        /**
         * Sets the debug message on the response message.
         *
         * @param debugMessage The debug message.
         * @return The Builder instance.
         */
        @NonNull
        public Builder withDebugMessage(@NonNull String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        /**
         * Sets the response code on the response message.
         *
         * @param responseCode The response code
         * @return The Builder instance.
         */
        @NonNull
        public Builder withResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }
    }
}
