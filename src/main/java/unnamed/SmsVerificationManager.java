package unnamed;

import android.os.AsyncTask;

/**
 * Sends a phone verification code for checking, off the main thread, through the infra bridge,
 * and hands the answer to the callback on the main thread.
 */
public class SmsVerificationManager {

    /**
     * Gets the answer to a verification request; null when no answer came.
     */
    public interface Callback {
        void onVerifyResponse(SmsVerificationResult response);
    }

    public final Callback callback;

    public SmsVerificationManager(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts checking code for the number; the attempt count and the application's key and secret
     * go with it. The returned task may be cancelled, in which case the callback is not called.
     */
    public AsyncTask<String, Void, SmsVerificationResult> verifyCode(final String phoneNumber, final String countryCode,
            final String code, final String sessionId, final int attempt, final String appKey, final String appSecret) {
        AsyncTask<String, Void, SmsVerificationResult> task = new AsyncTask<String, Void, SmsVerificationResult>() {
            @Override
            protected SmsVerificationResult doInBackground(String... params) {
                ApiResponse2 response = InfraBridge.dispatchAndWait(new BridgeCall("verifySmsCode",
                        new CallArgs(phoneNumber, countryCode, code, sessionId, Integer.valueOf(attempt), appKey, appSecret)));
                if (response == null) {
                    return null;
                }
                return SmsVerificationResult.fromResponse(response.statusCode, response.body);
            }

            @Override
            protected void onPostExecute(SmsVerificationResult result) {
                if (callback != null) {
                    callback.onVerifyResponse(result);
                }
            }
        };
        return task.execute();
    }
}
