package ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Similar to {@link android.os.Binder} but allows an {@link IInterface} implementation to be its
 * own Binder subclass.
 */
public class StubBinder extends Binder implements IInterface {
  /**
   * Attaches this binder as the local implementation for the given interface descriptor.
   */
  protected StubBinder(String interfaceDescriptor) {
    // Registering itself lets queryLocalInterface return this object to callers in the same
    // process.
    attachInterface(this, interfaceDescriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  protected boolean dispatchRequest(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
    throw null;
  }

  @Override
  public final boolean onTransact(int code, Parcel request, Parcel reply, int flags)
      throws RemoteException {
    // Codes above 0xffffff are system transactions and go to Binder first. If Binder declines one,
    // it still reaches dispatchRequest with no interface check.
    if (code > 0xffffff) { // System transactions are offered to Binder first
      if (super.onTransact(code, request, reply, flags)) {
        return true;
      }
    } else {
      // Application calls must begin with the matching interface token, or enforceInterface throws
      // before dispatch.
      request.enforceInterface(getInterfaceDescriptor());
    }
    return dispatchRequest(code, request, reply, flags);
  }
}
