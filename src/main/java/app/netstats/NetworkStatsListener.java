/*
 * Binder interface for receiving traffic updates as three doubles; the nested Stub decodes
 * incoming transactions and forwards them to onTrafficUpdate, which subclasses implement. The
 * descriptor string must be identical on the sending and receiving sides, or enforceInterface
 * rejects the call.
 */
package app.netstats;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetworkStatsListener extends IInterface {
    void onTrafficUpdate(double Rx, double Tx, double heart) throws RemoteException;

    abstract class Stub extends Binder implements NetworkStatsListener {
        public Stub() {
            this.attachInterface(this, "com.skyworthdigital.system.NetworkStats.INewNetworkStatsListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.skyworthdigital.system.NetworkStats.INewNetworkStatsListener");
                    return true;
                // Code 1 equals IBinder.FIRST_CALL_TRANSACTION, and the doubles are read as Rx,
                // Tx, heart, which must match the order the sender wrote them.
                case 1:
                    data.enforceInterface("com.skyworthdigital.system.NetworkStats.INewNetworkStatsListener");
                    this.onTrafficUpdate(data.readDouble(), data.readDouble(), data.readDouble());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
