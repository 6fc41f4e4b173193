package unnamed;

/**
 * Posted on the event bus when a push service hands out a registration token: the token, the push
 * vendor that issued it (such as "ADM") and whether the registration was a retry.
 */
public class RegistrationSuccessEvent {
    public final String token;
    public final String vendor;
    public final boolean retry;

    public RegistrationSuccessEvent(String token, String vendor, boolean retry) {
        this.token = token;
        this.vendor = vendor;
        this.retry = retry;
    }

    public String getToken() {
        return token;
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isRetry() {
        return retry;
    }
}
