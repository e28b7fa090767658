// Stand-in for R8's name of the Play services base IPC proxy that Google Play Billing and the Play
// services clients share (Play Billing is not rebuilt): the remote binder, its interface descriptor,
// a request parcel and a call.
package com.google.android.gms.internal.play_billing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class d_2 implements IInterface {
    public final IBinder d;
    public final String e;

    public d_2(IBinder remote, String descriptor, int code) {
        this.d = remote;
        this.e = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return d;
    }

    /** A request parcel headed by the interface descriptor. */
    public Parcel a() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(e);
        return parcel;
    }

    /** Sends request as call code, reads the remote exception, if any, and recycles both parcels. */
    public void b(Parcel request, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            d.transact(code, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
}
