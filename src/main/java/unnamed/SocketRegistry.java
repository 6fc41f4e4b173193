/*
 * Keeps socket connectors in a static map keyed by connection id and sends connect, send,
 * TLS-upgrade and disconnect calls to them. Connecting under an id that is already in use replaces
 * the old connector and closes it. Errors in connect or startTls go to InfraBridge.onTcpError. The
 * other calls ignore unknown ids. The map is a plain HashMap with no locking.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class SocketRegistry {

    public static Map<String, SocketConnector> connections = new HashMap<>();

    public static void disconnect(String connectionId) {
        SocketConnector connector = connections.get(connectionId);
        if (connector != null) {
            // The entry is removed before closing, so the id is free for a new connection.
            connections.remove(connectionId);
            connector.close();
        }
    }

    public static void connect(String connectionId, String host, int port, boolean useSsl, boolean trustAll) {
        try {
            SocketConnector connector = new SocketConnector(connectionId, host, port, useSsl, trustAll);
            // put returns the replaced connector, which is closed only when its connection is
            // non-null.
            SocketConnector previous = connections.put(connectionId, connector);
            if (previous != null && previous.connection != null) {
                previous.close();
            }
        } catch (Exception e) {
            // If the constructor throws, put is never reached, so the map keeps any earlier
            // connector for this id.
            AnalyticsLogger.reportTcpDnsFailure(e, connectionId);
            InfraBridge.onTcpError(connectionId, e);
        }
    }

    public static void update(String connectionId, String data) {
        SocketConnector connector = connections.get(connectionId);
        if (connector != null) {
            connector.sendData(data);
        }
    }

    public static void startTls(String connectionId) {
        SocketConnector connector = connections.get(connectionId);
        if (connector != null) {
            try {
                connector.startTls("SSL");
            } catch (Exception e) {
                InfraBridge.onTcpError(connectionId, e);
            }
        }
    }
}
