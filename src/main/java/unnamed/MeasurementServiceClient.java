package unnamed;

import android.os.RemoteException;
import android.util.Log;

/**
 * The app's side of the measurement service: holds the bound service (null while unbound), sends
 * to it, and logs what could not be sent on its monitor.
 */
public class MeasurementServiceClient {

    public static final String TAG = "MeasurementClient";

    public MeasurementService service;
    public final Monitor monitor = new Monitor();
    public long lastServiceCallAt;
    public int serviceCallCount;

    public MeasurementServiceClient(MeasurementService service) {
        this.service = service;
    }

    /** The bound service, or null when none is bound. */
    public static MeasurementService getService(MeasurementServiceClient client) {
        return client.service;
    }

    /** Notes that a call reached the service: when it happened and how many there were. */
    public static void afterServiceCall(MeasurementServiceClient client) {
        client.lastServiceCallAt = System.currentTimeMillis();
        client.serviceCallCount++;
    }

    public Monitor getMonitor() {
        return monitor;
    }

    /** Sends the property with the app's metadata; a null property clears the app's properties. */
    public void sendToService(MeasurementService service, ConditionalUserProperty property, AppMetadata metadata) {
        try {
            service.setConditionalUserProperty(property, metadata);
        } catch (RemoteException e) {
            monitor.error().logWithArg("Failed to send conditional user property to the service", e);
        }
    }

    /** Log channels by level; error() is the one failures go to. */
    public static class Monitor {
        public final Channel errorChannel = new Channel(Log.ERROR);

        public Channel error() {
            return errorChannel;
        }
    }

    /** Writes to the system log at its level and keeps the last message. */
    public static class Channel {
        public final int priority;
        public String lastMessage;

        public Channel(int priority) {
            this.priority = priority;
        }

        public void log(String message) {
            lastMessage = message;
            Log.println(priority, TAG, message);
        }

        public void logWithArg(String message, Object arg) {
            log(message + ": " + arg);
        }
    }
}
