/*
 * Defines a Binder interface for calls sent to another process, together with its marshalling
 * code. A caller gets an implementation from Stub.asInterface. In the same process that is the
 * Stub object itself; otherwise it is a Proxy that writes the interface token and arguments into a
 * Parcel and transacts with a numeric code. On the receiving side, Stub.onTransact checks the
 * token, reads the arguments back in the same order and calls the abstract method. Default is an
 * implementation that does nothing.
 */
package com.zalvidor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IYidunClientAidlInterface extends IInterface {
    /**
     * Interface token that Proxy writes and Stub checks.
     */
    String DESCRIPTOR = "com.zalvidor.service.IYidunClientAidlInterface";

    /**
     * dataJson travels as a byte array, not a string. A null array is written as a null marker and
     * comes back as null from createByteArray.
     */
    void sendYidunHeartData(String deviceId, byte[] dataJson) throws RemoteException;

    void sendYidunToken(String businessId, String productId, String token) throws RemoteException;

    void startCloudGame(long spaceInfoId) throws RemoteException;

    void updateStCookie(String stCookie) throws RemoteException;

    void setCloudApi(String url) throws RemoteException;

    void updateAccountInfo(String accountInfo) throws RemoteException;

    void logout() throws RemoteException;

    void loginSuccess(String stCookie, String userName, String nickName) throws RemoteException;

    void updateConfig(String configJson) throws RemoteException;

    void updateSDKConfig(boolean useOfficialSDK, boolean useCloudSDK) throws RemoteException;

    /**
     * Receiving-side base class: an implementer extends it and supplies the ten methods, and
     * Binder calls onTransact with each incoming code.
     */
    abstract class Stub extends Binder implements IYidunClientAidlInterface {
        /**
         * Codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION, so all ten fall in the
         * range where onTransact enforces the token. Proxy and Stub read the same constants, so
         * both processes must be built with the same values.
         */
        static final int TRANSACTION_sendYidunHeartData = 1;
        static final int TRANSACTION_sendYidunToken = 2;
        static final int TRANSACTION_startCloudGame = 3;
        static final int TRANSACTION_updateStCookie = 4;
        static final int TRANSACTION_setCloudApi = 5;
        static final int TRANSACTION_updateAccountInfo = 6;
        static final int TRANSACTION_logout = 7;
        static final int TRANSACTION_loginSuccess = 8;
        static final int TRANSACTION_updateConfig = 9;
        static final int TRANSACTION_updateSDKConfig = 10;

        /**
         * attachInterface ties this object to DESCRIPTOR, so queryLocalInterface in the same
         * process returns it and asInterface can skip the Proxy and the parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface matches DESCRIPTOR is cast and
         * used directly. Any other binder is wrapped in a new Proxy on each call.
         */
        public static IYidunClientAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IYidunClientAidlInterface) ? (IYidunClientAidlInterface) iin : new Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface reads the token Proxy wrote first and throws SecurityException on a
            // mismatch. It also moves the read position past the token, so the argument reads
            // start in the right place.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION lies outside the call range, so it skips the token check and
            // is answered with just the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_sendYidunHeartData: {
                    String arg0 = data.readString();
                    byte[] arg1 = data.createByteArray();
                    this.sendYidunHeartData(arg0, arg1);
                    // writeNoException writes the success header that Proxy's readException
                    // consumes, and each case writes it only after its method has returned.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_sendYidunToken: {
                    String arg0 = data.readString();
                    String arg1 = data.readString();
                    String arg2 = data.readString();
                    this.sendYidunToken(arg0, arg1, arg2);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_startCloudGame: {
                    long arg0 = data.readLong();
                    this.startCloudGame(arg0);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_updateStCookie: {
                    String arg0 = data.readString();
                    this.updateStCookie(arg0);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_setCloudApi:
                    this.setCloudApi(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_updateAccountInfo:
                    this.updateAccountInfo(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_logout:
                    this.logout();
                    reply.writeNoException();
                    break;
                case TRANSACTION_loginSuccess:
                    // Java evaluates arguments left to right, so the reads fill stCookie, userName
                    // and nickName in the order Proxy writes them.
                    this.loginSuccess(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_updateConfig:
                    this.updateConfig(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_updateSDKConfig:
                    // Booleans travel as ints: Proxy writes 1 or 0, and any non-zero value reads
                    // as true. So updateSDKConfig(true, false) goes out as 1, 0 and arrives as
                    // true, false. The two reads run left to right in argument order.
                    this.updateSDKConfig(data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                default:
                    // Codes this interface does not define go to Binder.onTransact, which handles
                    // the standard system codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        /**
         * Caller-side half: each method marshals into a Parcel and blocks on mRemote.transact
         * until the Stub side returns, because flags 0 makes the call synchronous.
         */
        private static class Proxy implements IYidunClientAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the constant directly instead of asking the remote binder through
             * INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Every Proxy method follows this pattern. It takes two pooled Parcels and writes the
             * token, then the arguments in the order Stub reads them. It then transacts and lets
             * readException rethrow any exception the other side reported. The finally block
             * recycles both Parcels whether or not the call failed.
             */
            public void sendYidunHeartData(String deviceId, byte[] dataJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(deviceId);
                    _data.writeByteArray(dataJson);
                    this.mRemote.transact(TRANSACTION_sendYidunHeartData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void sendYidunToken(String businessId, String productId, String token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(businessId);
                    _data.writeString(productId);
                    _data.writeString(token);
                    this.mRemote.transact(TRANSACTION_sendYidunToken, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startCloudGame(long spaceInfoId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as a long to match readLong on the Stub side.
                    _data.writeLong(spaceInfoId);
                    this.mRemote.transact(TRANSACTION_startCloudGame, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateStCookie(String stCookie) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(stCookie);
                    this.mRemote.transact(TRANSACTION_updateStCookie, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setCloudApi(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    this.mRemote.transact(TRANSACTION_setCloudApi, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateAccountInfo(String accountInfoJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accountInfoJson);
                    this.mRemote.transact(TRANSACTION_updateAccountInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With no arguments, the parcel carries only the token that enforceInterface
                    // checks.
                    this.mRemote.transact(TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void loginSuccess(String stCookie, String userName, String nickName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written in the order stCookie, userName, nickName, which the left-to-right
                    // reads in onTransact depend on.
                    _data.writeString(stCookie);
                    _data.writeString(userName);
                    _data.writeString(nickName);
                    this.mRemote.transact(TRANSACTION_loginSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateConfig(String configJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(configJson);
                    this.mRemote.transact(TRANSACTION_updateConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void updateSDKConfig(boolean useOfficialSDK, boolean useCloudSDK) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(useOfficialSDK ? 1 : 0);
                    _data.writeInt(useCloudSDK ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_updateSDKConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every call returns without effect, and asBinder is null, so this object is not backed by any
     * Binder and cannot be passed to another process.
     */
    class Default implements IYidunClientAidlInterface {
        public void sendYidunHeartData(String deviceId, byte[] dataJson) throws RemoteException {
        }

        public void sendYidunToken(String businessId, String productId, String token) throws RemoteException {
        }

        public void startCloudGame(long spaceInfoId) throws RemoteException {
        }

        public void updateStCookie(String stCookie) throws RemoteException {
        }

        public void setCloudApi(String url) throws RemoteException {
        }

        public void updateAccountInfo(String accountInfoJson) throws RemoteException {
        }

        public void logout() throws RemoteException {
        }

        public void loginSuccess(String stCookie, String userName, String nickName) throws RemoteException {
        }

        public void updateConfig(String configJson) throws RemoteException {
        }

        public void updateSDKConfig(boolean useOfficialSDK, boolean useCloudSDK) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
