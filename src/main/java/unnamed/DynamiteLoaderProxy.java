/*
 * Client side of a Binder loader interface. Every method writes its arguments into a parcel from
 * obtainRequest, transacts with a fixed code, reads one value from the reply and recycles it. The
 * codes are 2 for loadModule, 3 for getRemoteVersion, 4 for loadModuleContext, 5 for
 * getLocalVersion and 6 for getLoaderVersion. Arguments are written in the order the remote side
 * reads them: the Kp interface, then the string, then the int or boolean. Swapping any two writes
 * would change the call. Kp results come back as a strong binder, wrapped by Kp.a.e.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderProxy extends BinderProxyBase implements DynamiteLoader {

  public DynamiteLoaderProxy(IBinder remote) {
    super(remote, "com.google.android.gms.dynamite.IDynamiteLoader");
  }

  @Override
  public final Kp loadModuleContext(Kp flag, String localAppI, int version)
      throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelWriter.writeInterface(parcel, flag);
    parcel.writeString(localAppI);
    parcel.writeInt(version);

    // Exceptions reported by the remote side are raised from transactAndReadException before the
    // reply is read here.
    Parcel returnedValue = transactAndReadException(4, parcel);

    Kp remoteWrapBack
        = Kp.a.e(returnedValue.readStrongBinder());
    // The wrapped binder is read out first and only then is the reply recycled, since a recycled
    // parcel must not be read.
    returnedValue.recycle();
    return remoteWrapBack;
  }

  @Override
  public final int getLoaderVersion() throws RemoteException {
    Parcel parcel = obtainRequest();
    // This call sends no arguments, only what obtainRequest puts in the request.
    Parcel returnedValue = transactAndReadException(6, parcel);
    int loaderVersion = returnedValue.readInt();
    returnedValue.recycle();

    return loaderVersion;
  }

  @Override
  public final Kp loadModule(Kp objectWrapper, String artifactId, int version)
      throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelWriter.writeInterface(parcel, objectWrapper);
    parcel.writeString(artifactId);
    parcel.writeInt(version);
    Parcel returnedValue = transactAndReadException(2, parcel);
    Kp remoteWrapBack
        = Kp.a.e(returnedValue.readStrongBinder());
    returnedValue.recycle();
    return remoteWrapBack;
  }

  @Override
  public final int getLocalVersion(Kp objectWrapper,
                                   String moduleBundleAppId,
                                   boolean flag)
      throws RemoteException {

    Parcel parcel = obtainRequest();
    ParcelWriter.writeInterface(parcel, objectWrapper);
    parcel.writeString(moduleBundleAppId);
    // This boolean goes through ParcelWriter. It is written after the string to keep the order the
    // remote side reads.
    ParcelWriter.writeBoolean(parcel, flag);
    Parcel returnedValue = transactAndReadException(5, parcel);
    int versIon = returnedValue.readInt();
    returnedValue.recycle();

    return versIon;
  }

  @Override
  public final int getRemoteVersion(Kp objectWrapper,
                                    String moduleBundleAppId,
                                    boolean execute) throws RemoteException {
    Parcel parcel = obtainRequest();
    ParcelWriter.writeInterface(parcel, objectWrapper);
    parcel.writeString(moduleBundleAppId);
    ParcelWriter.writeBoolean(parcel, execute);
    Parcel returnedValue = transactAndReadException(3, parcel);
    int versIon = returnedValue.readInt();
    returnedValue.recycle();

    return versIon;
  }
}
