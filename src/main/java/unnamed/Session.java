package unnamed;

/**
 * The host's side of a contacts session: the object the session holder keeps once the session
 * has been set up. It is told about the steps of a phone verification.
 */
public interface Session {
    /** The answer the server gave to a verification code. */
    void recordVerifyResponse(SmsVerificationResult result);

    /** The code the user entered, before it is sent. */
    void recordEnteredCode(String code);
}
