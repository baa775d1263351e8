/*
 * Defines a Binder callback through which a sub-authenticator reports its outcome: either an error
 * code with a message, or a result Bundle. The nested Stub receives incoming transactions, checks
 * the interface token, unpacks the arguments and passes them to the abstract onError or onResult,
 * which a subclass supplies. Unknown codes fall through to Binder's default handling.
 */
package com.amazon.dcp.sso;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface that receives the outcome of a sub-authenticator request.
 */
public interface ISubAuthenticatorResponse extends IInterface {

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements ISubAuthenticatorResponse {
        private static final String DESCRIPTOR = "com.amazon.dcp.sso.ISubAuthenticatorResponse";

        /**
         * These codes must match what the sending side uses: code 1 carries an error and code 2
         * carries a result.
         */
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Registering the descriptor lets a caller in the same process get this object back
            // directly instead of going through a parcel.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Descriptor queries are answered without enforceInterface, because they carry
                    // no interface token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    final int error = data.readInt();
                    final String message = data.readString();
                    onError(error, message);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = null;
                    // A leading int of zero means the sender passed a null Bundle, so values stays
                    // null. Any nonzero int means a Bundle follows.
                    if(data.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.onResult(result);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }
    void onError(int error, String message) throws RemoteException;

    void onResult(Bundle values) throws RemoteException;
}
