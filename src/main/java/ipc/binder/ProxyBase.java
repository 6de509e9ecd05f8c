/*
 * Client-side base for binder proxies. A subclass gets a request parcel already stamped with the
 * interface token from newRequestParcel, then sends it either as a two-way call, where a remote
 * exception written into the reply is rethrown, or as a one-way call with no reply. Both send
 * paths recycle the parameters parcel.
 */
package ipc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ProxyBase implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected ProxyBase(IBinder remote, String interfaceDescriptor) {
    this.remote = remote;
    descriptor = interfaceDescriptor;
  }

  protected final Parcel newRequestParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  @Override
  public final IBinder asBinder() {
    return remote;
  }

  /**
   * Takes ownership of parameters and recycles it even when transact throws, so callers must not
   * touch it after the call.
   */
  protected final void transactAndReadReply(int code, Parcel parameters) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, parameters, reply, 0);
      reply.readException();
    } finally {
      parameters.recycle();
      reply.recycle();
    }
  }

  protected final void transactOneWay(int code, Parcel parameters) throws RemoteException {
    try {
      remote.transact(code, parameters, null, IBinder.FLAG_ONEWAY);
    } finally {
      parameters.recycle();
    }
  }
}
