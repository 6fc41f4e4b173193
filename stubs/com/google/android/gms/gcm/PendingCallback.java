package com.google.android.gms.gcm;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.PendingCallbackCreator;

/**
 * Stand-in for Google Play services' PendingCallback (play-services-gcm, which no registry here
 * serves): carries the binder through which a finished task reports back. Without a push server
 * nothing calls back on it; it only travels in a Parcel.
 */
public class PendingCallback implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PendingCallbackCreator();

    public final IBinder binder;

    public PendingCallback(Parcel parcel) {
        binder = parcel.readStrongBinder();
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStrongBinder(binder);
    }
}
