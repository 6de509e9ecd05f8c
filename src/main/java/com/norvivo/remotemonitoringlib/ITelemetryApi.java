/*
 * Defines a Binder interface for four telemetry calls, each taking strings and a long. On the
 * client side, Proxy writes the interface token and the arguments into a Parcel and sends them
 * with a transaction code. On the service side, Stub.onTransact checks the token, reads the
 * arguments in the same order and calls the implementation. asInterface chooses between the local
 * object and a Proxy. Calls are sent with flags 0, so the client waits for the reply and rethrows
 * any exception the service wrote. Default is a no-op implementation.
 */
package com.norvivo.remotemonitoringlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITelemetryApi extends IInterface
{
    void onDurationSubEvent(String module, String subName, String eventType, String event, long startTime) throws RemoteException;
    void onDurationEvent(String module, String subName, String event, long startTime) throws RemoteException;
    void onEventData(String Source, String subModuleName, long startTime) throws RemoteException;
    void onValueEvent(String Source, String subModuleName, String key, long startTime) throws RemoteException;

    /**
     * Subclassed on the service side. attachInterface registers this object under the descriptor
     * so that queryLocalInterface can hand it back to callers in the same process.
     */
    abstract class Stub extends Binder implements com.norvivo.remotemonitoringlib.ITelemetryApi
    {
        private static final String DESCRIPTOR = "com.norvivo.remotemonitoringlib.ITelemetryApi";
        static final int TRANSACTION_onDurationSubEvent = 1;
        static final int TRANSACTION_onDurationEvent = 2;
        static final int TRANSACTION_onEventData = 3;
        static final int TRANSACTION_onValueEvent = 4;

        public Stub()
        {
            this.attachInterface(this, "com.norvivo.remotemonitoringlib.ITelemetryApi");
        }

        /**
         * In the same process this returns the Stub itself and calls are direct; otherwise it
         * wraps the binder in a Proxy, so each call becomes a transaction.
         */
        public static ITelemetryApi asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                return (iInterface != null && iInterface instanceof ITelemetryApi) ? (ITelemetryApi) iInterface : new Proxy(iBinder);
            }
        }

        /**
         * The codes 1 to 4 must match the ones Proxy passes to transact, and the read order must
         * match Proxy's write order, or the arguments arrive shifted.
         */
        public boolean onTransact(int i, Parcel data, Parcel reply, int i2) throws RemoteException {
            switch (i) {
                case 1:
                    // Throws SecurityException if the parcel was not written with this
                    // descriptor's interface token.
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    onDurationSubEvent(data.readString(),data.readString(),data.readString(),data.readString(),data.readLong());
                    // Tells Proxy's readException that the call succeeded.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    onDurationEvent(data.readString(),data.readString(),data.readString(),data.readLong());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    onEventData(data.readString(),data.readString(),data.readLong());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    onValueEvent(data.readString(),data.readString(),data.readString(),data.readLong());
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor string alone, with no token check.
                case 1598968902:
                    reply.writeString("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    return true;
            }
            // Unknown codes go to Binder's own handling.
            return super.onTransact(i, data, reply, i2);
        }

        /**
         * Client-side marshaller; mRemote is the binder handed to asInterface.
         */
        private static class Proxy implements ITelemetryApi {

            private IBinder mRemote;
            /**
             * Fallback implementation shared by all proxies; set once through Stub.setDefaultImpl.
             */
            public static ITelemetryApi sDefaultImpl;

            Proxy(IBinder iBinder)
            {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.norvivo.remotemonitoringlib.ITelemetryApi";
            }

            @Override
            public void onDurationSubEvent(String module, String subName, String eventType, String event, long startTime) throws RemoteException {
                Parcel Data = Parcel.obtain();
                Parcel Reply = Parcel.obtain();

                try {
                    Data.writeInterfaceToken("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    Data.writeString(module);
                    Data.writeString(subName);
                    Data.writeString(eventType);
                    Data.writeString(event);
                    Data.writeLong(startTime);

                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default implementation is set, does the call go to that
                    // implementation.
                    boolean _status = this.mRemote.transact(1, Data, Reply, 0);
                    if (!_status && com.norvivo.remotemonitoringlib.ITelemetryApi.Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDurationSubEvent(module, subName, eventType, event, startTime);
                        return;
                    }
                    // Rethrows an exception written by the service; after writeNoException it
                    // returns normally.
                    Reply.readException();
                } finally {
                    // Parcels come from a pool and go back to it here, including on the early
                    // return through the default implementation.
                    Reply.recycle();
                    Data.recycle();
                }

            }

            @Override
            public void onDurationEvent(String module, String subName, String event, long startTime) throws RemoteException {
                Parcel Data = Parcel.obtain();
                Parcel Reply = Parcel.obtain();

                try {
                    Data.writeInterfaceToken("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    Data.writeString(module);
                    Data.writeString(subName);
                    Data.writeString(event);
                    Data.writeLong(startTime);

                    boolean _status = this.mRemote.transact(2, Data, Reply, 0);
                    if (!_status && com.norvivo.remotemonitoringlib.ITelemetryApi.Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onDurationEvent(module, subName, event, startTime);
                        return;
                    }
                    Reply.readException();
                } finally {
                    Reply.recycle();
                    Data.recycle();
                }
            }

            @Override
            public void onEventData(String module, String eventName, long healthData) throws RemoteException {
                Parcel Data = Parcel.obtain();
                Parcel Reply = Parcel.obtain();

                try {
                    Data.writeInterfaceToken("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    Data.writeString(module);
                    Data.writeString(eventName);
                    Data.writeLong(healthData);

                    boolean _status = this.mRemote.transact(3, Data, Reply, 0);
                    if (!_status && com.norvivo.remotemonitoringlib.ITelemetryApi.Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onEventData(module, eventName, healthData);
                        return;
                    }
                    Reply.readException();
                } finally {
                    Reply.recycle();
                    Data.recycle();
                }
            }

            @Override
            public void onValueEvent(String module, String subName, String event, long startTime) throws RemoteException {
                Parcel Data = Parcel.obtain();
                Parcel Reply = Parcel.obtain();

                try {
                    Data.writeInterfaceToken("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    Data.writeString(module);
                    Data.writeString(subName);
                    Data.writeString(event);
                    Data.writeLong(startTime);

                    boolean _status = this.mRemote.transact(4, Data, Reply, 0);
                    if (!_status && com.norvivo.remotemonitoringlib.ITelemetryApi.Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onValueEvent(module, subName, event, startTime);
                        return;
                    }
                    Reply.readException();
                } finally {
                    Reply.recycle();
                    Data.recycle();
                }
            }
        }

        /**
         * Succeeds only once: it returns false if an implementation is already set or the argument
         * is null, and leaves the current one in place.
         */
        public static boolean setDefaultImpl(ITelemetryApi iTelemetryApi) {
            if (Proxy.sDefaultImpl == null && iTelemetryApi != null) {
                Proxy.sDefaultImpl = iTelemetryApi;
                return true;
            } else {
                return false;
            }
        }

        public static ITelemetryApi getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Every call is ignored; asBinder returns null, so this has no binder.
     */
    class Default implements com.norvivo.remotemonitoringlib.ITelemetryApi {

        @Override
        public void onDurationSubEvent(String module, String subName, String eventType, String event, long startTime) throws RemoteException {

        }

        @Override
        public void onDurationEvent(String module, String subName, String event, long startTime) throws RemoteException {

        }

        @Override
        public void onEventData(String module, String eventName, long healthData) throws RemoteException {

        }

        @Override
        public void onValueEvent(String module, String subName, String event, long startTime) throws RemoteException {

        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }
}
