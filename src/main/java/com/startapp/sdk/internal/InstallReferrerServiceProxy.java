/*
 * Queries install referrer data over a remote binder by building the parcels by hand. The request
 * carries the interface token, a presence flag and the extras; the reply yields an optional
 * bundle.
 */
package com.startapp.sdk.internal;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class InstallReferrerServiceProxy implements InstallReferrerService {

    /**
     * Remote we're a proxy for.
     */
    public final IBinder remote;

    /**
     * Sets the remote.
     * @param remote - Remote we're a proxy for.
     */
    public InstallReferrerServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    public final Bundle getInstallReferrer(Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            // A nonzero flag marks the extras as present. extras must not be null, because
            // writeToParcel is called on it.
            data.writeInt(1);
            extras.writeToParcel(data, 0);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            // readException rethrows a failure reported by the remote. A zero flag in the reply
            // means no bundle, so null is returned.
            return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
        } finally {
            // Both parcels are recycled even when the transaction or the reply reading throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
