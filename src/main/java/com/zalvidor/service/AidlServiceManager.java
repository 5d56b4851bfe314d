/*
 * Holds the game's connection to YtGameService and forwards game events to it over
 * IYtGameAidlInterface. bindService starts the connection. The ServiceConnection callback then
 * stores the remote handle, announces game entry and flushes any pending account session. A
 * disconnect or unbindService announces exit and drops the handle. Until a handle is present, the
 * forwarding methods do nothing and report false or an empty string. Account session changes are
 * recorded in pendingAccountSession and sent once a handle exists.
 */
package com.zalvidor.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bellebex.commonlib.utils.LogUtil;

public class AidlServiceManager {

    private static final String TAG = "AidlServiceManager";

    /**
     * volatile so that a handle set or cleared by the connection callbacks is seen by callers on
     * other threads; null means not connected.
     */
    private volatile IYtGameAidlInterface iYtGameService;
    private final PendingAccountSession pendingAccountSession = new PendingAccountSession();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iYtGameService = IYtGameAidlInterface.Stub.asInterface(service);
            try {
                // onEnterGame and the pending session flush share one try. If onEnterGame throws,
                // the flush is skipped and the session is next sent on a later
                // onAccountSessionChanged or onAccountSessionCleared.
                iYtGameService.onEnterGame();
                deliverPendingAccountSession();
            } catch (Exception e) {
                LogUtil.print(TAG, "onEnterGame error: " + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.print(TAG, "onServiceDisconnected ");
            // Exit is announced before the handle is cleared, because notifyExitGame skips the
            // call once the handle is null.
            notifyExitGame();
            iYtGameService = null;
        }
    };

    public void bindService(Context context) {
        Intent intent = new Intent(context, YtGameService.class);
        intent.setAction(IYtGameAidlInterface.class.getName());
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        // Same order as on disconnect: announce exit while the handle is still set, then unbind.
        // Context.unbindService throws IllegalArgumentException when nothing is bound, and the
        // catch absorbs it.
        notifyExitGame();
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            LogUtil.print(TAG, "unbindService error: " + e);
        }
        iYtGameService = null;
    }

    private void notifyExitGame() {
        try {
            if (iYtGameService != null) {
                LogUtil.print(TAG, "iYtGameService notifyExitGame: ");
                iYtGameService.onExitGame();
            }
        } catch (Exception e) {
            LogUtil.print(TAG, "onExitGame error: " + e);
        }
    }

    /**
     * Like the other forwarding methods, this returns true only when a handle was present and the
     * remote call returned without throwing. False means either not connected or a failed call,
     * and a failure is logged.
     */
    public boolean onCreateRoleResult(String roleJson) {
        try {
            if (iYtGameService != null) {
                iYtGameService.createRole(roleJson);
                return true;
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
        return false;
    }

    public boolean onStartPayResult(String orderId, String productName, String subject, String desc) {
        try {
            if (iYtGameService != null) {
                iYtGameService.startPay(orderId, productName, subject, desc);
                return true;
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
        return false;
    }

    public boolean onFinishPayResult(int payResult) {
        try {
            if (iYtGameService != null) {
                iYtGameService.finishPay(payResult);
                return true;
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
        return false;
    }

    public boolean onServerFinishPayResult(String orderId, String productName, String productPrice, String accessToken, int payResult) {
        try {
            if (iYtGameService != null) {
                iYtGameService.serverFinishPay(orderId, productName, productPrice, accessToken, payResult);
                return true;
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
        return false;
    }

    public boolean onSetRoleInfoResult(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        try {
            if (iYtGameService != null) {
                iYtGameService.setRoleInfo(roleId, roleName, roleLevel, serverId, serverName);
                return true;
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
        return false;
    }

    public boolean onSetHTPImpIoctlResult(int which, int value) {
        try {
            if (iYtGameService != null) {
                iYtGameService.setHTPImpIoctl(which, value);
                return true;
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
        return false;
    }

    /**
     * 上报接入 SDK 的登陆信息
     */
    public boolean onLoginResult(String accountInfo) {
        try {
            if (iYtGameService != null) {
                iYtGameService.login(accountInfo);
                return true;
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
        return false;
    }

    public boolean onLogoutResult() {
        try {
            if (iYtGameService != null) {
                iYtGameService.logout();
                return true;
            }
        } catch (Exception e) {
            LogUtil.print(TAG, e.toString());
        }
        return false;
    }

    public void setLocalLogEnabled(boolean enabled) {
        // Reads the volatile field once, so a disconnect between the check and the call cannot
        // null it. Only RemoteException is caught, so runtime exceptions reach the caller.
        IYtGameAidlInterface service = iYtGameService;
        if (service != null) {
            try {
                service.setLocalLogEnabled(enabled);
            } catch (RemoteException e) {
                LogUtil.printExceptionInfo(
                        TAG,
                        "通知主进程修改日志开关失败",
                        e);
            }
        }
    }

    /**
     * Returns an empty string when not connected or when the remote call throws; otherwise it
     * returns whatever the service returns.
     */
    public String getAccountInfoResult() {
        String accountInfo = "";
        try {
            if (iYtGameService != null) {
                accountInfo = iYtGameService.getAccountInfo();
            }
        } catch (Exception e) {
            LogUtil.print(TAG, "getAccountInfo error: " + e);
        }
        return accountInfo;
    }

    /**
     * The change is recorded before delivery is tried. A delivery attempt that returns early while
     * unbound leaves it in pendingAccountSession for a later attempt, including the one in
     * onServiceConnected.
     */
    public void onAccountSessionChanged(String sessionJson) {
        pendingAccountSession.changed(sessionJson);
        deliverPendingAccountSession();
    }

    public void onAccountSessionCleared() {
        pendingAccountSession.cleared();
        deliverPendingAccountSession();
    }

    private void deliverPendingAccountSession() {
        IYtGameAidlInterface service = iYtGameService;
        if (service == null) {
            return;
        }
        // The snapshot is taken once, and that same object is passed to markDelivered.
        // markDelivered is reached only when the remote call returned without throwing.
        PendingAccountSession.Snapshot snapshot = pendingAccountSession.snapshot();
        if (snapshot.type == PendingAccountSession.Type.NONE) {
            return;
        }
        try {
            if (snapshot.type == PendingAccountSession.Type.CHANGED) {
                service.onAccountSessionChanged(snapshot.json);
            } else {
                service.onAccountSessionCleared();
            }
            pendingAccountSession.markDelivered(snapshot);
        } catch (Exception e) {
            LogUtil.print(TAG, "deliver account session error: " + e);
        }
    }
}
