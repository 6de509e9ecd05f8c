/*
 * Declares a Binder interface for remote telemetry calls, with a server-side stub that unpacks
 * each call. A client sends a transaction code and arguments in a Parcel. onTransact checks the
 * interface descriptor, reads the arguments in a fixed order and calls the matching abstract log
 * method that a subclass implements. It then writes an empty no-exception reply. Callers must
 * write arguments in exactly this order and with these types, because the stub reads them by
 * position.
 */
package com.norvivo.remotemonitoringlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TelemetryApi extends IInterface {

    abstract class TelemetryApiStub extends Binder implements TelemetryApi {

        public TelemetryApiStub() {
            // Registering the descriptor lets callers in the same process get this object back
            // from queryLocalInterface instead of going through a transaction.
            attachInterface(this, "com.norvivo.remotemonitoringlib.ITelemetryApi");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers a descriptor query with the interface name and reads no arguments.
                case 1598968902:
                    reply.writeString("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    return true;
                case 1:
                    // enforceInterface rejects a Parcel whose header names a different descriptor
                    // before any argument is read.
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    // Java evaluates arguments left to right, so the Parcel must hold package,
                    // duration type, timer tag, value and then the long timestamp.
                    logDurationSubEvent(data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    logDuration(data.readString(), data.readString(), data.readString(),
                            data.readLong());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    logEvent(data.readString(), data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    logValue(data.readString(), data.readString(), data.readString(),
                            data.readLong());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.norvivo.remotemonitoringlib.ITelemetryApi");
                    logAppInit(data.readString(), data.readLong());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes this switch does not know fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Codes 1 to 5 in onTransact call these five methods in the order they are declared here.
     */
    void logDurationSubEvent(String packageName, String durationType,
                             String timerTag, String value, long timeStamp)
            throws RemoteException;
    void logDuration(String packageName, String durationType, String timerTag,
                     long timeStamp)
            throws RemoteException;
    void logEvent(String packageName, String eventTag, long timeStamp) throws RemoteException;
    void logValue(String packageName, String tag, String value, long timeStamp)
            throws RemoteException;
    void logAppInit(String packageName, long timeStamp) throws RemoteException;
}
