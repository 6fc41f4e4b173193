package unnamed;

/**
 * Names the store's response codes for logs (ApiResponse.toString): 0 is OK, negative codes are
 * connection troubles, positive ones say why a request failed.
 */
public final class ResponseCodes {

    private ResponseCodes() {
    }

    /**
     * The name of a code, e.g. 7 gives "ITEM_ALREADY_OWNED"; an unknown code gives its number.
     */
    public static String describe(int code) {
        switch (code) {
            case -3:
                return "SERVICE_TIMEOUT";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            default:
                return String.valueOf(code);
        }
    }
}
