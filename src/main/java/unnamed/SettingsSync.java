package unnamed;

import com.belroria.blue.Blue;

/**
 * The settings-sync requests between the user's devices. Each request is a call into the infra
 * bridge under the request's name; its answer comes back to the listener (status, body, error).
 * A null listener sends the request without waiting for an answer.
 */
public class SettingsSync {

    /**
     * Told whether a settings request went through.
     */
    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * Asks for the settings of every linked device.
     */
    public static void requestAllSettings(HttpClient2.ResponseListener listener) {
        send(new BridgeCall("requestAllSettings", new CallArgs(Integer.valueOf(Blue.getBlueUserId()))), listener);
    }

    /**
     * Asks for one category of settings ("accountSettings" for the account of email,
     * "globalSettings") that the device uid shared.
     */
    public static void requestSettings(HttpClient2.ResponseListener listener, String category, String email, int uid) {
        send(new BridgeCall("requestSettings", new CallArgs(category, email, Integer.valueOf(uid))), listener);
    }

    /**
     * The same request as requestSettings, as the sync page asks it.
     */
    public static void fetchSettings(HttpClient2.ResponseListener listener, String category, String email, int uid) {
        requestSettings(listener, category, email, uid);
    }

    /**
     * Checks the code the user typed for the account username.
     */
    public static void verifyCode(String code, HttpClient2.ResponseListener listener, String username) {
        send(new BridgeCall("verifyCode", new CallArgs(code, username)), listener);
    }

    /**
     * Stops sharing settings with the device uid.
     */
    public static void unlinkDevice(HttpClient2.ResponseListener listener, int uid) {
        send(new BridgeCall("unlinkDevice", new CallArgs(Integer.valueOf(Blue.getBlueUserId()), Integer.valueOf(uid))), listener);
    }

    /**
     * Confirms that the settings received under the hash were applied.
     */
    public static void acknowledge(String payload, String hash) {
        send(new BridgeCall("acknowledgeSettings", new CallArgs(payload, hash)), null);
    }

    /**
     * Tells the server which button the user pressed on the system message mid of owner.
     */
    public static void reportResponse(String owner, String mid, int type, String response) {
        send(new BridgeCall("reportSystemMessageResponse", new CallArgs(owner, mid, Integer.valueOf(type), response)), null);
    }

    private static void send(BridgeCall call, HttpClient2.ResponseListener listener) {
        if (listener == null) {
            InfraBridge.dispatch(call);
        } else {
            InfraBridge.dispatchWithCallback(call, listener);
        }
    }
}
