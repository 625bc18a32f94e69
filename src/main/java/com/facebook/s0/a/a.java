/*
 * Binder interface with one call, e, that sends a Bundle to a remote service and gets back an int.
 * B turns an IBinder into an implementation: an object in the same process is returned as is, and
 * any other binder is wrapped in a Proxy that marshals the call. If the remote side does not
 * handle the transaction, the proxy falls back to a static default implementation when one is set.
 */
package com.facebook.s0.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a extends IInterface {
    int e(Bundle data) throws RemoteException;

    public static abstract class a_2 extends Binder implements a {

        /**
         * A null binder gives null. The local lookup uses the same descriptor string that the
         * proxy writes as its interface token.
         */
        public static a B(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            if (queryLocalInterface != null && queryLocalInterface instanceof a) {
                return (a) queryLocalInterface;
            }
            return new Proxy(obj);
        }

        public static a C() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements a {
            public static a defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int e(Bundle info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // A 1 or 0 marker is written before the bundle so the receiver can tell a null
                    // Bundle from a present one.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Transaction code 1 selects e. A false result means the remote side did not
                    // handle it, and in that case a set default implementation answers instead.
                    boolean _status = remote.transact(1, _data, _reply, 0);
                    if (!_status && a_2.C() != null) {
                        return a_2.C().e(info);
                    }
                    // readException rethrows any exception the remote side recorded, so the int is
                    // read only after a normal reply.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
