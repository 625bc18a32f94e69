/*
 * Two tests over a.a_2.B with hand-built binders. The first uses a binder that carries an attached
 * interface and then one that only answers transactions. The second uses a binder that writes an
 * exception into every reply.
 */
package com.facebook.s0.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {

    private static final String DESCRIPTOR = "com.facebook.ppml.receiver.IReceiverService";

    @Test
    public void localServiceIsReturnedAndARemoteOneIsCalledThroughParcels() throws RemoteException {
        Binder binder = new Binder();
        a local = new a() {
            @Override
            public int e(Bundle data) {
                return 0;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
        // attachInterface makes queryLocalInterface with this descriptor return local, and the
        // identity check relies on that.
        binder.attachInterface(local, DESCRIPTOR);
        assertSame(local, a.a_2.B(binder));

        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                // Follows the usual parcel layout for a nullable argument: an int flag, where
                // nonzero means a Bundle follows.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                reply.writeNoException();
                // With score 21 the reply equals 21 only for transaction code 1, and the null case
                // gives -1 only for code 1, so the two assertions together pin the code.
                reply.writeInt(bundle == null ? -code : bundle.getInt("score") * code);
                return true;
            }
        };
        Bundle bundle = new Bundle();
        bundle.putInt("score", 21);
        assertEquals(21, a.a_2.B(remote).e(bundle));
        assertEquals(-1, a.a_2.B(remote).e(null));
    }

    @Test
    public void aRemoteExceptionInTheReplyIsThrown() throws RemoteException {
        Binder failing = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // writeException stores the exception's kind and message, so the reading side can
                // rebuild an IllegalStateException with the same text.
                reply.writeException(new IllegalStateException("receiver is down"));
                return true;
            }
        };
        try {
            a.a_2.B(failing).e(null);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("receiver is down", e.getMessage());
        }
    }
}
