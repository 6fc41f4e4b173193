/*
 * Base Binder that registers itself as the local implementation for a descriptor and sends
 * incoming transactions to dispatchTransaction.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {

    // Handles the call; subclasses override this.
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        throw null;
    }

    public InterfaceStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    public @Override IBinder asBinder() {
        return this;
    }

    public @Override boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Call codes up to LAST_CALL_TRANSACTION must carry the matching interface token, or
        // enforceInterface throws. Higher codes go to Binder's own handling first, and only the
        // ones it doesn't handle reach dispatchTransaction.
        if (code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
        } else {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        }
        return dispatchTransaction(code, data, reply, flags);
    }
}
