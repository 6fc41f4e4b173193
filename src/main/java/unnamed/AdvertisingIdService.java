package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The advertising id service of the device: the id, and whether ad tracking is limited.
 */
public interface AdvertisingIdService extends IInterface {

    String getId() throws RemoteException;

    boolean isAdTrackingLimited(boolean trackingConsent) throws RemoteException;
}
