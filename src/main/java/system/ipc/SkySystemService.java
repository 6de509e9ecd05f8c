/*
 * Defines a Binder IPC contract for reading tuner, display, CPU and device details and for
 * triggering system and package actions, plus the client proxy that marshals each call.
 * asInterface turns an IBinder into a SkySystemService: it returns the local object when the
 * binder lives in this process and otherwise wraps the binder in SkySystemProxy. Each proxy method
 * writes the interface token and its arguments into a pooled Parcel and sends it synchronously
 * under a fixed transaction code. It then reads any service exception and the typed result from
 * the reply. When transact reports the code as unhandled and a static fallback is set, the call
 * goes to that fallback instead, and both parcels are recycled on every path.
 */
package system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import app.netstats.NetworkStatsListener;

/**
 * Every method throws RemoteException because a caller may hold a SkySystemProxy, whose calls
 * cross a process boundary and can fail in transit; a local implementation returned by asInterface
 * is called directly, with no parceling.
 */
public interface SkySystemService extends IInterface {
    /**
     * Declaration order does not set the wire code: tunerGetSymbolRate is declared first, yet the
     * proxy sends it as code 11, so reordering these declarations changes nothing on the wire.
     */
    int tunerGetSymbolRate() throws RemoteException;
    int tunerGetFrequency() throws RemoteException;
    int tunerGetSignalStrength() throws RemoteException;
    int tunerGetSignalQuality() throws RemoteException;
    String getModelName() throws RemoteException;
    int tunerGetTemperature() throws RemoteException;
    float tunerGetSignalQualityBER() throws RemoteException;
    String hdmiGetScreenResolution() throws RemoteException;
    int tunerGetQam() throws RemoteException;
    int tunerGetSignalQualityCnr() throws RemoteException;
    String tvGetManufacturer() throws RemoteException;
    int tunerGetSignalQualityLinkMargin() throws RemoteException;
    boolean hdcpIsAuthenticated() throws RemoteException;
    boolean isPowerSaveModeOn() throws RemoteException;
    boolean tunerGetLockStatus() throws RemoteException;
    /**
     * The eight void methods here and below return nothing to the caller; their proxies only check
     * the reply for a service-side exception.
     */
    void startFactoryDefault() throws RemoteException;
    void startClearAppCache(String packageName) throws RemoteException;
    void startUninstallApp(String packageName) throws RemoteException;
    void startNetworkStats(String host, int count) throws RemoteException;
    void setTimeZone(String timezone) throws RemoteException;
    void startSendKeyEvent(int keyCode) throws RemoteException;
    /**
     * The proxy sends only the listener's binder, so the service reaches the listener through that
     * binder; a null listener is sent as a null binder rather than rejected.
     */
    void registerCallback(NetworkStatsListener callback) throws RemoteException;
    String tvGetBrand() throws RemoteException;
    String ethernetGetMacAddress() throws RemoteException;
    String getChipId() throws RemoteException;
    float cpuGetUsage() throws RemoteException;
    float cpuGetTemperature() throws RemoteException;
    String tvGetMaxResolution() throws RemoteException;
    String videoGetResolution() throws RemoteException;
    void clearAppData(String packageName) throws RemoteException;

    /**
     * Abstract and a Binder: a service-side subclass supplies the SkySystemService methods, while
     * clients get an instance through asInterface, which may wrap the binder in the nested proxy.
     */
    public static abstract class SkySystemStub extends Binder implements SkySystemService {

        /**
         * Client-side marshaller. Each method packs its call into fresh parcels, sends them
         * through remote and unpacks the typed reply; the only state it keeps between calls is the
         * target binder.
         */
        private static class SkySystemProxy implements SkySystemService {
            /**
             * Static, so one value is shared by every proxy. It is read through
             * SkySystemStub.getDefaultImpl only after transact returns false; while it is null, a
             * false transact still falls through to reading the reply.
             */
            public static SkySystemService defaultImpl;
            private IBinder remote;

            /**
             * In this code only asInterface builds proxies, and only after it finds no matching
             * local interface.
             */
            SkySystemProxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so the proxy can be written into another Parcel or
                // compared by identity; registerCallback relies on the same asBinder contract from
                // NetworkStatsListener.
                return this.remote;
            }

            @Override
            public int tunerGetSignalQualityLinkMargin() throws RemoteException {
                int result;
                // data carries the request and reply receives the answer; both come from the
                // Parcel pool and are handed back in the finally block, so an exception from
                // transact or readException does not leak them.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first so the receiving side can check the descriptor before
                    // reading any arguments; asInterface uses the same string for its local
                    // lookup.
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // transact returns false when the remote end does not handle code 17. Only
                    // then, and only if a fallback is registered, is the call rerouted. A true
                    // result, or no fallback, reads the reply as normal. Code 17 must stay paired
                    // with tunerGetSignalQualityLinkMargin on the service side.
                    if (this.remote.transact(17, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        // readException must run before readInt: the reply begins with an
                        // exception header, and if the service threw, that exception is rethrown
                        // here; skipping this step would make readInt consume the header instead
                        // of the value.
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        // On the fallback path the call is repeated on the registered default with
                        // no parceling, and its return value becomes this method's result
                        // unchanged.
                        result = SkySystemStub.getDefaultImpl().tunerGetSignalQualityLinkMargin();
                    }
                    return result;
                } finally {
                    // Recycling returns both parcels to the pool; neither may be touched after
                    // this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSendKeyEvent(int keyCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // keyCode is the only payload after the token; it is written as a plain int
                    // with no range check, so any int reaches the service exactly as passed.
                    data.writeInt(keyCode);
                    // Flag 0 makes this a blocking two-way call, so the caller waits until the
                    // service has handled the key event and written its reply.
                    if (this.remote.transact(7, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        SkySystemStub.getDefaultImpl().startSendKeyEvent(keyCode);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startFactoryDefault() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 2 carries only the token, and the reply holds nothing but the exception
                    // header, which readException consumes.
                    if (this.remote.transact(2, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        SkySystemStub.getDefaultImpl().startFactoryDefault();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int tunerGetFrequency() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 10; the int read back is passed through without any unit conversion or
                    // range check.
                    if (this.remote.transact(10, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetFrequency();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float tunerGetSignalQualityBER() throws RemoteException {
                float result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    if (this.remote.transact(13, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        // The BER arrives as a 32-bit float and must be written with writeFloat on
                        // the service side; an int written there would have its bits reinterpreted
                        // as a float here.
                        result = reply.readFloat();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetSignalQualityBER();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTimeZone(String timezone) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Parcel.writeString accepts null, so a null timezone is sent as a null string
                    // instead of failing on the client side.
                    data.writeString(timezone);
                    if (this.remote.transact(4, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        SkySystemStub.getDefaultImpl().setTimeZone(timezone);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String tvGetManufacturer() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    if (this.remote.transact(27, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        // readString returns null when the service wrote a null string, so
                        // tvGetManufacturer can return null.
                        result = reply.readString();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tvGetManufacturer();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int tunerGetSignalStrength() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 14; the signal strength comes back as a raw int.
                    if (this.remote.transact(14, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetSignalStrength();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startUninstallApp(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // packageName is the sole argument after the token and is sent as given, with
                    // no check that it names an installed package.
                    data.writeString(packageName);
                    if (this.remote.transact(6, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        SkySystemStub.getDefaultImpl().startUninstallApp(packageName);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startClearAppCache(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    data.writeString(packageName);
                    // Code 5; like uninstall (code 6), the package name travels as a single
                    // string, and the method returns once the service has replied.
                    if (this.remote.transact(5, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        SkySystemStub.getDefaultImpl().startClearAppCache(packageName);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float cpuGetUsage() throws RemoteException {
                float result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // cpuGetUsage (code 19) reads a float, and so does cpuGetTemperature (code
                    // 20); the scale of the usage value is set by the service, not by this proxy.
                    if (this.remote.transact(19, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readFloat();
                    } else {
                        result = SkySystemStub.getDefaultImpl().cpuGetUsage();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int tunerGetSignalQualityCnr() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    if (this.remote.transact(16, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetSignalQualityCnr();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int tunerGetQam() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // The raw int from the service is returned as is; this proxy does not map it
                    // to any modulation name.
                    if (this.remote.transact(12, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetQam();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int tunerGetTemperature() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Tuner temperature comes back as an int under code 18, unlike
                    // cpuGetTemperature, which reads a float; swapping readInt and readFloat
                    // between the two would corrupt the value.
                    if (this.remote.transact(18, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetTemperature();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int tunerGetSignalQuality() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    if (this.remote.transact(15, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetSignalQuality();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean hdcpIsAuthenticated() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // The service sends booleans as ints, so the result is decoded from the reply
                    // below instead of being read directly.
                    boolean _result = this.remote.transact(32, data, reply, 0);
                    // z starts false, so a reply of 0 yields false, while any nonzero int yields
                    // true; for example, both 1 and -1 decode to true.
                    boolean z = false;
                    if (_result || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            z = true;
                        }
                        result = z;
                    } else {
                        result = SkySystemStub.getDefaultImpl().hdcpIsAuthenticated();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPowerSaveModeOn() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 23 decodes its result the same way as hdcpIsAuthenticated: a reply int
                    // of 0 gives false, and 1 gives true.
                    boolean _result = this.remote.transact(23, data, reply, 0);
                    boolean z = false;
                    if (_result || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            z = true;
                        }
                        result = z;
                    } else {
                        result = SkySystemStub.getDefaultImpl().isPowerSaveModeOn();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int tunerGetSymbolRate() throws RemoteException {
                int result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 11; the symbol rate is returned as the raw int the service wrote.
                    if (this.remote.transact(11, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetSymbolRate();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean tunerGetLockStatus() throws RemoteException {
                boolean result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Same int-to-boolean rule as hdcpIsAuthenticated, under code 9.
                    boolean _result = this.remote.transact(9, data, reply, 0);
                    boolean z = false;
                    if (_result || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            z = true;
                        }
                        result = z;
                    } else {
                        result = SkySystemStub.getDefaultImpl().tunerGetLockStatus();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String hdmiGetScreenResolution() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // hdmiGetScreenResolution (code 21) and videoGetResolution (code 28) are
                    // separate calls; each returns whatever string the service formats, and that
                    // string may be null.
                    if (this.remote.transact(21, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = SkySystemStub.getDefaultImpl().hdmiGetScreenResolution();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String tvGetBrand() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 26; the brand string is returned as read and may be null.
                    if (this.remote.transact(26, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tvGetBrand();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(NetworkStatsListener callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // callback.asBinder() is evaluated only for a non-null callback, so passing
                    // null sends a null binder instead of throwing NullPointerException on the
                    // client.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (this.remote.transact(30, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        // The fallback receives the listener object itself, not its binder.
                        SkySystemStub.getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String ethernetGetMacAddress() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 22; the MAC address is returned in whatever string form the service
                    // writes, and it may be null.
                    if (this.remote.transact(22, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = SkySystemStub.getDefaultImpl().ethernetGetMacAddress();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float cpuGetTemperature() throws RemoteException {
                float result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 20; readFloat must match a float written by the service for the CPU
                    // temperature.
                    if (this.remote.transact(20, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readFloat();
                    } else {
                        result = SkySystemStub.getDefaultImpl().cpuGetTemperature();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getModelName() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 33 is the highest code this proxy sends.
                    if (this.remote.transact(33, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = SkySystemStub.getDefaultImpl().getModelName();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startNetworkStats(String host, int count) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Host first, then count. The service must read the string before the
                    // int; swapping them would misread both.
                    data.writeString(host);
                    data.writeInt(count);
                    // Code 29 carries two arguments. The fallback receives the original host
                    // and count, not anything read back from the parcel.
                    if (this.remote.transact(29, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        SkySystemStub.getDefaultImpl().startNetworkStats(host, count);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String tvGetMaxResolution() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 25; the maximum resolution is passed back as a service-formatted
                    // string.
                    if (this.remote.transact(25, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = SkySystemStub.getDefaultImpl().tvGetMaxResolution();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getChipId() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // Code 24; the chip identifier is returned exactly as read.
                    if (this.remote.transact(24, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = SkySystemStub.getDefaultImpl().getChipId();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String videoGetResolution() throws RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    if (this.remote.transact(28, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = SkySystemStub.getDefaultImpl().videoGetResolution();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void clearAppData(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.skyworthdigital.system.ISkySystemMBC");
                    // The package name is the only argument, and a null is sent as a null string.
                    data.writeString(packageName);
                    // Code 3 sits with the other package actions (clear cache 5, uninstall 6).
                    if (this.remote.transact(3, data, reply, 0) || SkySystemStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        SkySystemStub.getDefaultImpl().clearAppData(packageName);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder yields null rather than a proxy, so callers must null-check the result.
         */
        public static SkySystemService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder lives in this process and
            // was registered under this descriptor; a binder from another process gives null.
            IInterface iin = obj.queryLocalInterface("com.skyworthdigital.system.ISkySystemMBC");
            // Builds a proxy both when there is no local object and when the local object under
            // this descriptor is of another type, so the cast below cannot fail. For example, a
            // remote binder gives null here and gets a new SkySystemProxy, while a local
            // SkySystemService is returned as is.
            if (iin == null || !(iin instanceof SkySystemService)) {
                // A new proxy is built on every call and none is cached, so repeated calls with
                // one remote binder return distinct proxies that share that binder.
                return new SkySystemProxy(obj);
            }
            return (SkySystemService) iin;
        }

        /**
         * Reads the static field on the private proxy class. Every proxy method checks this value
         * before taking the fallback path, and it returns null until defaultImpl is assigned.
         */
        public static SkySystemService getDefaultImpl() {
            return SkySystemProxy.defaultImpl;
        }
    }
}
