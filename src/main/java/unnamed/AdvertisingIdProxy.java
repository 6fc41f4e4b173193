/*
 * Client side of a Binder interface for the advertising-id service. Each call takes a request
 * parcel from obtainRequest, sends it under a fixed transaction code (1 for the id, 2 for the
 * tracking flag), then reads one reply value before recycling the reply parcel.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BinderProxyBase
    implements AdvertisingIdService {

  public AdvertisingIdProxy(IBinder binder) {
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean isAdTrackingLimited(boolean trackingConsent) throws RemoteException {
    Parcel parcel = obtainRequest();
    parcel.writeBoolean(true);
    Parcel reponse = transactAndReadException(2, parcel);
    boolean results = reponse.readBoolean();
    reponse.recycle();
    return results;
  }

  @Override
  public final String getId() throws RemoteException {
    Parcel reponse = transactAndReadException(1, obtainRequest());
    String results = reponse.readString();
    reponse.recycle();

    return results;
  }
}
