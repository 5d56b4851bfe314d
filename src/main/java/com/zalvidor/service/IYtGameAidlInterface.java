/*
 * Defines the binder contract through which a game process reports identity, role, payment, login
 * and session events to a service, together with the hand-written marshalling that carries each
 * call between processes. A caller turns an IBinder into this interface with Stub.asInterface and
 * gets either the local Stub or a Proxy. The Proxy packs the descriptor token and the arguments
 * into a Parcel and sends them under a numbered transaction code. On the service side
 * Stub.onTransact checks the token, reads the arguments back in the same order, calls the
 * implementation, then writes an exception header and any result. Both sides must agree on the
 * descriptor, the codes and the order of every field, and Default is a class whose calls all do
 * nothing.
 */
package com.zalvidor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IYtGameAidlInterface extends IInterface {
    /**
     * Written as the token in front of every call's arguments and checked by the receiving stub,
     * so a call meant for a different interface is rejected; both processes must use exactly this
     * string, and it is also the key that attachInterface and queryLocalInterface match on.
     */
    String DESCRIPTOR = "com.zalvidor.service.IYtGameAidlInterface";

    void setGuid(long userId) throws RemoteException;

    /**
     * 设置游戏的角色信息
     */
    void setRoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName) throws RemoteException;

    void setHTPImpIoctl(int which, int value) throws RemoteException;

    /**
     * 开始充值
     */
    void startPay(String orderId, String userId, String serverId, String notifyUrl) throws RemoteException;

    void finishPay(int payResult) throws RemoteException;

    void login(String accountInfo) throws RemoteException;

    void serverFinishPay(String orderId, String roleId, String serverId, String extra, int result) throws RemoteException;

    void createRole(String roleJson) throws RemoteException;

    void logout() throws RemoteException;

    void onEnterGame() throws RemoteException;

    void onExitGame() throws RemoteException;

    void enterGameScene() throws RemoteException;

    /**
     * The only method whose answer travels back: the stub writes it after the exception header,
     * and the proxy reads it in that same order.
     */
    String getAccountInfo() throws RemoteException;

    void onAccountSessionChanged(String json) throws RemoteException;

    void onAccountSessionCleared() throws RemoteException;

    void setLocalLogEnabled(boolean enabled) throws RemoteException;


    /**
     * Service implementations extend Stub and supply the interface methods; Stub itself only
     * unpacks incoming transactions, dispatches them to those methods and serves as its own
     * binder.
     */
    abstract class Stub extends Binder implements IYtGameAidlInterface {
        /**
         * The codes are consecutive offsets from FIRST_CALL_TRANSACTION, and the code alone picks
         * the method on the receiving side, for example setGuid at offset 0 and setLocalLogEnabled
         * at offset 15; a new method must take the next unused offset, because renumbering makes a
         * peer built against the old numbers dispatch its calls to different methods.
         */
        static final int TRANSACTION_setGuid = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setRoleInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setHTPImpIoctl = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startPay = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_finishPay = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_serverFinishPay = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_createRole = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onEnterGame = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onExitGame = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_enterGameScene = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getAccountInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_onAccountSessionChanged = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_onAccountSessionCleared = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setLocalLogEnabled = IBinder.FIRST_CALL_TRANSACTION + 15;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface, given this binder inside
            // the same process, finds it through queryLocalInterface and calls it directly without
            // any parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself when the binder lives in this process,
         * and otherwise a new Proxy that forwards every call over the binder; callers use the
         * result the same way in every case.
         */
        public static IYtGameAidlInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                // For a binder coming from another process this lookup yields null, which is what
                // sends control to the Proxy branch.
                IInterface iface = iBinder.queryLocalInterface(DESCRIPTOR);
                // The instanceof test means that a local object registered under this descriptor
                // but not implementing the interface is also wrapped in a Proxy rather than cast.
                return (IYtGameAidlInterface) ((iface != null && iface instanceof IYtGameAidlInterface) ? iface : new Proxy(iBinder));
            }
        }

        /**
         * Calls from another process arrive on binder pool threads, so implementation methods
         * dispatched from here may run at the same time as each other.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            // Only codes in the user call range carry the interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking them would fail.
            // enforceInterface throws SecurityException when the token read is not DESCRIPTOR.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // INTERFACE_TRANSACTION: reply with the descriptor
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_setGuid: {
                        // Every case reads its arguments in exactly the order and types the
                        // matching Proxy method writes them; a mismatch shifts every later read to
                        // the wrong slot.
                        setGuid(data.readLong());
                        // This header must precede any result value, because the proxy's
                        // readException consumes it before reading anything else from the reply.
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_setRoleInfo: {
                        // The five strings are matched by position only, so the implementation
                        // gets them in the order the proxy wrote them; a null written with
                        // writeString reads back as null, so any of them may be null here.
                        setRoleInfo(
                                data.readString(),
                                data.readString(),
                                data.readString(),
                                data.readString(),
                                data.readString()
                        );
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_setHTPImpIoctl: {
                        setHTPImpIoctl(data.readInt(), data.readInt());
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_startPay: {
                        // Only the order of these four strings links the two sides; the proxy
                        // writes them under its own parameter names, and the implementation
                        // receives them in the same slots.
                        startPay(
                                data.readString(),
                                data.readString(),
                                data.readString(),
                                data.readString()
                        );
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_finishPay: {
                        finishPay(data.readInt());
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_login: {
                        login(data.readString());
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_serverFinishPay: {
                        // The int is read after the four strings, matching where the proxy writes
                        // it.
                        serverFinishPay(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt());
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_createRole: {
                        createRole(data.readString());
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_logout: {
                        logout();
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_onEnterGame: {
                        onEnterGame();
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_onExitGame: {
                        onExitGame();
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_enterGameScene: {
                        enterGameScene();
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_getAccountInfo: {
                        // Unlike the other cases the reply carries a value, first the header and
                        // then the string, read back by the proxy in that order; a null result
                        // stays null across the call.
                        String accountInfo = getAccountInfo();
                        reply.writeNoException();
                        reply.writeString(accountInfo);
                        break;
                    }
                    case TRANSACTION_onAccountSessionChanged: {
                        onAccountSessionChanged(data.readString());
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_onAccountSessionCleared: {
                        onAccountSessionCleared();
                        reply.writeNoException();
                        break;
                    }
                    case TRANSACTION_setLocalLogEnabled: {
                        // Booleans travel as ints: the proxy writes 1 or 0, and any nonzero value
                        // reads back as true, so a peer that sends 2 still means enabled.
                        setLocalLogEnabled(data.readInt() != 0);
                        reply.writeNoException();
                        break;
                    }
                    default: {
                        // Codes with no case here go to Binder's own handling; for an unknown user
                        // code, which has already passed enforceInterface, that normally reports
                        // the transaction as not handled.
                        return super.onTransact(code, data, reply, flag);
                    }
                }

                // Every handled case ends here, reporting the call as handled so the filled reply
                // is returned to the caller.
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side used when the service lives in another process; each method makes one
         * blocking round trip over mRemote that mirrors one case of onTransact.
         */
        private static class Proxy implements IYtGameAidlInterface {
            /**
             * The remote binder every call goes through; asBinder also returns it, so callers
             * reach the underlying binder rather than the proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Not part of IInterface; it reports the same DESCRIPTOR that every call writes as its
             * token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setGuid(long userId) throws RemoteException {
                // Both parcels come from a shared pool and go back through recycle in the finally
                // block even when transact or readException throws; a parcel must not be used
                // after it is recycled.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token goes first because the stub's enforceInterface reads it before any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(userId);
                    // Flag 0 makes this a two-way call: the thread blocks until the service's
                    // onTransact returns and the reply is filled, and transact throws
                    // RemoteException, typically DeadObjectException, if the service process has
                    // gone away.
                    this.mRemote.transact(Stub.TRANSACTION_setGuid, _data, _reply, 0);
                    // Reads the header that writeNoException wrote and rethrows any exception the
                    // service side recorded there, so a failure in the service surfaces here in
                    // the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void setRoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(roleId);
                    _data.writeString(roleName);
                    _data.writeString(roleLevel);
                    _data.writeString(serverId);
                    _data.writeString(serverName);

                    this.mRemote.transact(Stub.TRANSACTION_setRoleInfo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void setHTPImpIoctl(int which, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(which);
                    _data.writeInt(value);
                    this.mRemote.transact(Stub.TRANSACTION_setHTPImpIoctl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Writes the four strings in the slots the stub reads as startPay's arguments; only
             * their order crosses the binder, so the service receives these values in that order
             * whatever the names here.
             */
            @Override
            public void startPay(String payToken, String openId, String appId, String payWayType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(payToken);
                    _data.writeString(openId);
                    _data.writeString(appId);
                    _data.writeString(payWayType);

                    this.mRemote.transact(Stub.TRANSACTION_startPay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void finishPay(int payResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(payResult);
                    this.mRemote.transact(Stub.TRANSACTION_finishPay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void login(String accountInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accountInfo);
                    this.mRemote.transact(Stub.TRANSACTION_login, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void serverFinishPay(String orderId, String roleId, String serverId, String extra, int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(orderId);
                    _data.writeString(roleId);
                    _data.writeString(serverId);
                    _data.writeString(extra);
                    // The int goes after the four strings, the same order in which the stub reads
                    // them.
                    _data.writeInt(result);
                    this.mRemote.transact(Stub.TRANSACTION_serverFinishPay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void createRole(String roleJson) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(roleJson);
                    this.mRemote.transact(Stub.TRANSACTION_createRole, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Even with no arguments the token is still written, since the stub enforces
                    // it for every code in the call range.
                    this.mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void onEnterGame() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onEnterGame, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onExitGame() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onExitGame, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enterGameScene() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_enterGameScene, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAccountInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getAccountInfo, _data, _reply, 0);
                    _reply.readException();
                    // readException runs first, so if the service failed the call throws and no
                    // string is read; the return inside try still lets finally recycle both
                    // parcels after the value is taken out.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAccountSessionChanged(String accountInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The single string fills the one slot the stub reads for
                    // onAccountSessionChanged; it may be null.
                    _data.writeString(accountInfo);
                    this.mRemote.transact(Stub.TRANSACTION_onAccountSessionChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onAccountSessionCleared() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onAccountSessionCleared, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLocalLogEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as 1 or 0, which the stub turns back into a boolean with
                    // a nonzero test.
                    _data.writeInt(enabled ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_setLocalLogEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every void method does nothing, while getAccountInfo and asBinder return null, so a caller
     * can hold a non-null IYtGameAidlInterface whose calls have no effect and touch no binder.
     */
    class Default implements IYtGameAidlInterface {
        @Override
        public void setGuid(long userId) throws RemoteException {

        }

        @Override
        public void setRoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName) throws RemoteException {

        }

        @Override
        public void setHTPImpIoctl(int which, int value) throws RemoteException {

        }

        @Override
        public void startPay(String orderId, String userId, String serverId, String notifyUrl) throws RemoteException {

        }

        @Override
        public void finishPay(int payResult) throws RemoteException {

        }

        @Override
        public void login(String accountInfo) throws RemoteException {

        }

        @Override
        public void serverFinishPay(String orderId, String roleId, String serverId, String extra, int result) throws RemoteException {

        }

        @Override
        public void createRole(String roleJson) throws RemoteException {

        }

        @Override
        public void logout() throws RemoteException {

        }

        @Override
        public void onEnterGame() throws RemoteException {

        }

        @Override
        public void onExitGame() throws RemoteException {

        }

        @Override
        public void enterGameScene() throws RemoteException {

        }

        @Override
        public String getAccountInfo() throws RemoteException {
            // Callers of getAccountInfo must expect null, which this class always returns and a
            // remote service may also send.
            return null;
        }

        @Override
        public void onAccountSessionChanged(String json) throws RemoteException {

        }

        @Override
        public void onAccountSessionCleared() throws RemoteException {

        }

        @Override
        public void setLocalLogEnabled(boolean enabled) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so code that needs one from asBinder, for example to
            // pass it to another process, gets null.
            return null;
        }
    }
}
