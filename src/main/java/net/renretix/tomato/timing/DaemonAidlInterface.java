/*
 * Defines a one-method Binder interface that returns a service name across processes, following
 * the layout that the Android AIDL tool generates. A server subclasses Stub and implements
 * getServiceName, and Stub.onTransact unpacks each incoming call and writes the result into the
 * reply parcel. A client wraps the IBinder it receives with asInterface. That returns the local
 * object when it lives in the same process, and otherwise returns a Proxy that marshals the call
 * through transact. A process-wide fallback, registered once through setDefaultImpl, is used by
 * the Proxy when the remote side reports it did not handle the call.
 */
package net.renretix.tomato.timing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 守护服务AIDL
 */
public interface DaemonAidlInterface extends IInterface
{

    /**
     * 获取服务名称
     * @return  服务方名称
     * @throws RemoteException  远程异常
     */
    String getServiceName() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends Binder implements DaemonAidlInterface
    {
        /**
         * Token written at the head of every request by the Proxy and checked by enforceInterface
         * on the server; both sides must use the same string, and queryLocalInterface finds the
         * local object by it.
         */
        private static final String DESCRIPTOR = "net.renretix.tomato.timing.IDaemonAidlInterface";
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this binder return this
            // object, so callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an DaemonAidlInterface interface,
         * generating a proxy if needed.
         */
        public static DaemonAidlInterface asInterface(IBinder binder)
        {
            if ((binder == null)) {
                return null;
            }
            // Non-null only when the binder is a Stub living in this process.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DaemonAidlInterface))) {
                return ((DaemonAidlInterface) iin);
            }
            // A binder from another process: every call on the returned object goes through
            // transact.
            return new Proxy(binder);
        }
        @Override
        public IBinder asBinder()
        {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code) {
                // Framework query for the interface descriptor; answering it lets the other side
                // check which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getServiceName: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR, pairing with
                    // writeInterfaceToken in the Proxy.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getServiceName();
                    // The no-exception marker must come before the string, because the Proxy reads
                    // in the same order: readException, then readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default: {
                    // Codes this interface does not define go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements DaemonAidlInterface
        {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getServiceName() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a blocking two-way call that waits for the reply parcel.
                    boolean status = remote.transact(Stub.TRANSACTION_getServiceName, data, reply, 0);
                    // False means the remote did not handle the code; a registered default
                    // implementation answers instead, otherwise the reply is read as usual.
                    if (!status) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getServiceName();
                        }
                    }
                    // Rethrows an exception the server recorded in the reply before the result is
                    // read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both pooled parcels go back to the pool on every path, including the early
                    // return through the default implementation.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public static DaemonAidlInterface sDefaultImpl;
        }
        /**
         * The only transaction code used here, the first user code; client and server must agree
         * on it.
         */
        static final int TRANSACTION_getServiceName = (IBinder.FIRST_CALL_TRANSACTION);

        public static DaemonAidlInterface getDefaultImpl()
        {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Keeps only the first non-null implementation: a null argument returns false and leaves
         * nothing set, and a second call after one succeeded throws.
         */
        public static boolean setDefaultImpl(DaemonAidlInterface impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }


    /**
     * Inert implementation whose methods both return null.
     */
    class DefaultImpl implements DaemonAidlInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getServiceName() throws RemoteException {
            return null;
        }
    }
}
