package unnamed;

import android.os.RemoteException;

/**
 * The measurement service as its clients call it across the process boundary: conditional user
 * properties, sent with the app's metadata or on their own.
 */
public interface MeasurementService {
    /** A null property clears the conditional properties of the app the metadata names. */
    void setConditionalUserProperty(ConditionalUserProperty property, AppMetadata metadata) throws RemoteException;

    void setConditionalUserPropertyWithoutToken(ConditionalUserProperty property) throws RemoteException;
}
