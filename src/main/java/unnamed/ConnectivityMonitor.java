/*
 * Keeps one process-wide record of network state and passes changes to InfraBridge. refreshState
 * reads a fresh NetworkState from UiUtils; only when it differs from the stored one does it stamp
 * the record and report the connected and wifi flags. On API 24 and up, registerNetworkCallback
 * makes the system's default-network callback call refreshState when a network becomes available
 * or is lost. Blocked-status changes go through setBlocked, which also posts a FlagPair on the
 * EventBus. getConnectionType separately labels the active network, using NetworkCapabilities on
 * API 29 and up and NetworkInfo below.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.belroria.blue.Blue;

public class ConnectivityMonitor {
    /**
     * Only NO_NETWORK_AVAILABLE and ALL_PING_FAIL_HTTP_FAIL count as offline; every other state
     * counts as connected.
     */
    public boolean isConnected() {
        UiUtils.NetworkState currentState = ConnectivityMonitor.currentState.getState();
        if (currentState == UiUtils.NetworkState.NO_NETWORK_AVAILABLE || currentState == UiUtils.NetworkState.ALL_PING_FAIL_HTTP_FAIL) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Static, so every instance reads and writes this one record; it starts as offline, non-wifi
     * and NO_NETWORK_AVAILABLE until the first change.
     */
    public static ConnectivityMonitor.InternetConnectionState currentState = new ConnectivityMonitor.InternetConnectionState("offline", false, UiUtils.NetworkState.NO_NETWORK_AVAILABLE);

    public static ConnectivityMonitor it;

    public static ConnectivityMonitor getInstance() {
        if (it == null) {
            it = new ConnectivityMonitor();
        }
        return it;
    }

    /**
     * OTHER and NONE both yield off; a null argument throws NullPointerException at the switch.
     */
    public static String connectionTypeName(NetworkType isWifi) {
        switch (isWifi) {
            case WIFI:
                return "wifi";
            case MOBILE:
                return "cell";
        }
        return "off";
    }


    public static NetworkType getConnectionType(Context context) {
        if (context == null) {
            return NetworkType.NONE;
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // API 29 and up read transports from NetworkCapabilities; older releases use the
            // NetworkInfo path below.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                // Null capabilities fall through to the NONE return at the end.
                if(capabilities != null) {
                    // Cellular is tested first, so a network reporting both cellular and wifi
                    // transports counts as MOBILE.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        // connected to mobile data
                        return NetworkType.MOBILE;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        // connected to wifi
                        return NetworkType.WIFI;
                    } else {
                        return NetworkType.OTHER;
                    }
                }
            } else {
                try {
                    NetworkInfo eventInfo = cm.getActiveNetworkInfo();
                    // A missing or unconnected NetworkInfo, and any exception thrown here, end in
                    // NONE.
                    if (eventInfo != null && eventInfo.isConnected()) {
                        if (eventInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            return NetworkType.WIFI;
                        } else if (eventInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            return NetworkType.MOBILE;
                        } else {
                            return NetworkType.OTHER;
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }
        return NetworkType.NONE;
    }

    public UiUtils.NetworkState refreshState(Context context) {

        UiUtils.NetworkState networkState = UiUtils.checkNetworkState(context);

        // Only a change stamps updatedAt and notifies InfraBridge; the wifi flag sent is the
        // stored one, which only updateState changes.
        if (networkState != currentState.getState()) {
            currentState.setState(networkState);
            InfraBridge.setNetworkState(isConnected(), currentState.isWifi);
        }

        return currentState.getState();
    }

    public boolean hasConnection(Context ctx) {
        return UiUtils.isNetworkAvailable(ctx);
    }

    public void setBlocked(boolean state) {
        // A state of true means blocked, and nothing happens unless it differs from the stored
        // flag. InfraBridge is told before the flag is stored, with connected as the inverse of
        // blocked.
        if (state != currentState.blocked) {
            InfraBridge.setNetworkState(!state, currentState.isWifi);
            currentState.blocked = state;
            // The pair holds not-blocked, whether the app is alive and in the foreground, and the
            // stored wifi flag.
            FlagPair pair = new FlagPair(!state, !Blue.isInBackground() && Blue.isAlive(), currentState.isWifi);
            EventBus.getDefault().post(pair);
        }
    }

    public void updateState(FlagPair updates, String type) {
        // Takes the wifi flag from the pair's second value and the connected flag from its first;
        // the stored NetworkState and blocked flag are left alone.
        currentState.setType(type, updates.getSecond());
        InfraBridge.setNetworkState(updates.getFirst(), updates.getSecond());
    }

    public void registerNetworkCallback(Context context) {
        try {
            // registerDefaultNetworkCallback exists from API 24, so older releases register
            // nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // The callback holds the application context rather than the caller's, since it
                // stays registered with the system.
                final Context appContext = context.getApplicationContext();
                cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // Available and lost both re-query UiUtils instead of using the network
                        // passed in.
                        ConnectivityMonitor.getInstance().refreshState(appContext);
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    }

                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                    }

                    @Override
                    public void onLost(Network network) {
                        ConnectivityMonitor.getInstance().refreshState(appContext);
                    }

                    @Override
                    public void onUnavailable() {
                    }

                    @Override
                    public void onBlockedStatusChanged(Network network, boolean blocked) {
                        ConnectivityMonitor.getInstance().setBlocked(blocked);
                    }
                });
            }
        } catch (Exception e) {
            String message = "Exception on register callbacks: " + e.getMessage();
        }
    }

    public enum NetworkType {
        WIFI,
        MOBILE,
        OTHER,
        NONE
    }

    /**
     * Fields are public and blocked is written directly; only the constructor and setState stamp
     * updatedAt.
     */
    public static class InternetConnectionState {

        public String type;
        public boolean isWifi;
        public UiUtils.NetworkState state;
        public long updatedAt = 0;
        public boolean blocked = false;

        public InternetConnectionState(String type, boolean isWifi, UiUtils.NetworkState state) {
            this.type = type;
            this.state = state;
            this.updatedAt = System.currentTimeMillis();
            this.isWifi = isWifi;
        }

        public UiUtils.NetworkState getState() {
            return state;
        }

        public void setState(UiUtils.NetworkState state) {
            this.updatedAt = System.currentTimeMillis();
            this.state = state;
        }

        public void setType(String type, boolean wifi) {
            this.type = type;
            this.isWifi = wifi;
        }

        @Override
        public String toString() {
            return "InternetConnectionState{" +
                    "type='" + type + '\'' +
                    ", isWifi=" + isWifi +
                    ", state=" + state +
                    ", updatedAt=" + updatedAt +
                    '}';
        }
    }
}
