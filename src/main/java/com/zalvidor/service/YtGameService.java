package com.zalvidor.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mobile.game.sdklib.event.YidunHeartBeatEvent;
import com.mobile.game.sdklib.event.YidunTokenEvent;
import com.mobile.game.sdklib.third.SDKManager;
import com.bellebex.commonlib.utils.LocalLogConfig;
import com.bellebex.commonlib.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bound service that bridges the game-side binder (YidunBinder) to a second connection to
 * YidunClientService. The client interface is held both per instance and in a static field, so the
 * static notify* calls can reach it without a service reference.
 */
public class YtGameService extends Service {
    private static final String TAG = "YtGameService";
    String gameType;
    private IYidunClientAidlInterface clientAidlInterface;
    private static IYidunClientAidlInterface sClientAidlInterface;
    /**
     * Static, so one handler is shared by every instance. Each callback below checks it for null
     * and skips the call when it is unset.
     */
    private static IGameMainProcessHandler mainProcessHandler;

    public static void setMainProcessHandler(IGameMainProcessHandler handler) {
        mainProcessHandler = handler;
    }

    /**
     * The notify* methods do nothing while no client connection exists: before onServiceConnected,
     * after a disconnect, or after unbind. A RemoteException is only logged and never reaches the
     * caller.
     */
    public static void notifyStartCloudGame(long spaceInfoId){
        IYidunClientAidlInterface yidunClientAidlInterface = getClientInterface();
        if (yidunClientAidlInterface == null) {
            return;
        }
        try {
            yidunClientAidlInterface.startCloudGame(spaceInfoId);
        } catch (RemoteException e) {
            LogUtil.print(TAG, "notifyStartCloudGame error: " + e);
        }
    }

    public static void notifyUpdateCookie(String cookie){
        IYidunClientAidlInterface yidunClientAidlInterface = getClientInterface();
        if (yidunClientAidlInterface == null) {
            return;
        }
        try {
            yidunClientAidlInterface.updateStCookie(cookie);
        } catch (RemoteException e) {
            LogUtil.print(TAG, "notifyUpdateCookie error: " + e);
        }
    }

    public static void notifySetCloudApi(String cloudApi){
        IYidunClientAidlInterface yidunClientAidlInterface = getClientInterface();
        if (yidunClientAidlInterface == null) {
            return;
        }
        try {
            yidunClientAidlInterface.setCloudApi(cloudApi);
        } catch (RemoteException e) {
            LogUtil.print(TAG, "notifySetCloudApi error: " + e);
        }
    }

    public static void notifyLogout() {
        IYidunClientAidlInterface yidunClientAidlInterface = getClientInterface();
        if (yidunClientAidlInterface == null) {
            return;
        }
        try {
            yidunClientAidlInterface.logout();
        } catch (RemoteException e) {
            LogUtil.print(TAG, "notifyLogout error: " + e);
        }
    }

    public static void notifyLoginSuccess(String stCookie, String userName, String nickName) {
        IYidunClientAidlInterface yidunClientAidlInterface = getClientInterface();
        if (yidunClientAidlInterface == null) {
            return;
        }
        try {
            yidunClientAidlInterface.loginSuccess(stCookie, userName, nickName);
        } catch (RemoteException e) {
            LogUtil.print(TAG, "notifyLoginSuccess error: " + e);
        }
    }

    public static void notifyUpdateConfig(String configInfo) {
        IYidunClientAidlInterface yidunClientAidlInterface = getClientInterface();
        if (yidunClientAidlInterface == null) {
            return;
        }
        try {
            yidunClientAidlInterface.updateConfig(configInfo);
        } catch (RemoteException e) {
            LogUtil.print(TAG, "notifyUpdateConfig error: " + e);
        }
    }

    public static void notifyUpdateSDKConfig(boolean useOfficialSDK, boolean useCloudSDK) {
        IYidunClientAidlInterface yidunClientAidlInterface = getClientInterface();
        if (yidunClientAidlInterface == null) {
            return;
        }
        try {
            yidunClientAidlInterface.updateSDKConfig(useOfficialSDK, useCloudSDK);
        } catch (RemoteException e) {
            LogUtil.print(TAG, "notifyUpdateSDKConfig error: " + e);
        }
    }

    /**
     * Null whenever the client service is not connected.
     */
    private static IYidunClientAidlInterface getClientInterface() {
        return sClientAidlInterface;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Paired with the unregister in onUnbind. The heartbeat and token handlers only receive
        // events between these two calls.
        EventBus.getDefault().register(this);
        // Null if the binding intent has no "stGameType" extra; is3DGameType then returns false.
        gameType = intent.getStringExtra("stGameType");
        LogUtil.print(TAG, "start bind package----->" + gameType);
        Intent intent2 = new Intent(this, YidunClientService.class);
        intent2.setAction(IYidunClientAidlInterface.class.getName());
        // The returned binder works at once, but the client link is made asynchronously. Until
        // onServiceConnected runs, notify* calls are no-ops.
        bindService(intent2, clientConnection, Context.BIND_AUTO_CREATE);
        return new YidunBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EventBus.getDefault().unregister(this);
        unbindService(clientConnection);
        // Cleared here because unbindService does not trigger onServiceDisconnected. Without this,
        // notify* would keep calling a released interface.
        sClientAidlInterface = null;
        // The base implementation returns false, so onRebind is not used.
        return super.onUnbind(intent);
    }

    private final ServiceConnection clientConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.print(TAG, "onServiceConnected: process--->" + Process.myPid());
            clientAidlInterface = IYidunClientAidlInterface.Stub.asInterface(service);
            // Published statically so the static notify* methods can reach this connection.
            sClientAidlInterface = clientAidlInterface;
            if (mainProcessHandler != null) {
                mainProcessHandler.onGameConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This fires when the client service's process goes away. It is reported to the
            // handler as a game exit, the same as onExitGame.
            LogUtil.print(TAG, "onServiceDisconnected: " + clientAidlInterface);
            clientAidlInterface = null;
            sClientAidlInterface = null;
            if (mainProcessHandler != null) {
                mainProcessHandler.onGameExit();
            }
        }
    };

    /**
     * Delivered on the main thread and uses the instance field. Events that arrive while
     * disconnected are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleYidunHeartData(YidunHeartBeatEvent event) {
        try {
            if (clientAidlInterface != null) {
                clientAidlInterface.sendYidunHeartData(event.getInfo(), event.getCryptInfo());
            }
        } catch (RemoteException e) {
            LogUtil.print(TAG, "handleYidunHeartData Error:" + e.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleYidunToken(YidunTokenEvent event) {
        try {
            if (clientAidlInterface != null) {
                clientAidlInterface.sendYidunToken(event.getBusinessId(), event.getProductId(), event.getToken());
            }
        } catch (RemoteException e) {
            LogUtil.print(TAG, "handleYidunToken Error:" + e.toString());
        }
    }

    /**
     * Exact, case-sensitive match; a null gameType gives false.
     */
    boolean is3DGameType() {
        return TextUtils.equals(gameType, "3D");
    }

    /**
     * Calls from another process arrive on binder threads, not the main thread, so the handler
     * callbacks below run there too.
     */
    class YidunBinder extends IYtGameAidlInterface.Stub {

        @Override
        public void setLocalLogEnabled(boolean enable) {
            LocalLogConfig.setEnabledAndPersist(enable);
        }

        @Override
        public void setRoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName){
            SDKManager.getInstance().onEvent(YtGameService.this, com.mobile.game.sdklib.third.SDKEvent.SET_ROLE_INFO, roleId, roleName, roleLevel, serverId, serverName);
        }

        @Override
        public void setHTPImpIoctl(int which, int value){
            // Both values go to the SDK as decimal strings. Any touch is also reported to the
            // handler as entering the game scene.
            SDKManager.getInstance().onEvent(YtGameService.this, com.mobile.game.sdklib.third.SDKEvent.TOUCH_EVENT, String.valueOf(which), String.valueOf(value));
            if(mainProcessHandler != null){
                mainProcessHandler.enterGameScene();
            }
        }

        @Override
        public void startPay(String orderId, String goodsId, String goodsName, String payMoney){
            // The SDK event takes payMoney, goodsId, orderId, goodsName, which is not this
            // method's parameter order.
            SDKManager.getInstance().onEvent(YtGameService.this, com.mobile.game.sdklib.third.SDKEvent.PAY, payMoney, goodsId, orderId, goodsName);
        }

        @Override
        public void finishPay(int status){
            SDKManager.getInstance().onEvent(YtGameService.this, com.mobile.game.sdklib.third.SDKEvent.PAY_FINISH, String.valueOf(status));
        }

        @Override
        public void serverFinishPay(String orderId, String goodsId, String goodsName, String payMoney, int status){
            // Status goes first, then payMoney, orderId, goodsId, goodsName.
            SDKManager.getInstance().onEvent(YtGameService.this, com.mobile.game.sdklib.third.SDKEvent.PAY_FINISH_BY_SERVER, String.valueOf(status), payMoney, orderId, goodsId, goodsName);
        }

        @Override
        public void setGuid(long guid){

        }

        @Override
        public void login(String info){
            SDKManager.getInstance().onEvent(YtGameService.this, com.mobile.game.sdklib.third.SDKEvent.LOGIN, info);
        }

        @Override
        public void createRole(String info){
            SDKManager.getInstance().onEvent(YtGameService.this, com.mobile.game.sdklib.third.SDKEvent.CREATE_ROLE, info);
        }

        @Override
        public void logout() {
            SDKManager.getInstance().onEvent(YtGameService.this, com.mobile.game.sdklib.third.SDKEvent.LOGOUT);
        }

        @Override
        public void onEnterGame(){
            LogUtil.print(TAG, "game process onEnterGame");
            if (mainProcessHandler != null) {
                mainProcessHandler.onGameEnter();
            }
        }

        @Override
        public void onExitGame(){
            LogUtil.print(TAG, "game process onExitGame");
            if (mainProcessHandler != null) {
                mainProcessHandler.onGameExit();
            }
        }

        @Override
        public void enterGameScene() {
            if (mainProcessHandler != null) {
                mainProcessHandler.enterGameScene();
            }
        }

        @Override
        public String getAccountInfo() {
            if (mainProcessHandler != null) {
                return mainProcessHandler.getAccountInfo();
            }
            // With no handler registered the caller gets an empty string, not null.
            return "";
        }

        @Override
        public void onAccountSessionChanged(String accountInfo) {
            if (mainProcessHandler != null) {
                mainProcessHandler.onAccountSessionChanged(accountInfo);
            }
        }

        @Override
        public void onAccountSessionCleared() {
            if (mainProcessHandler != null) {
                mainProcessHandler.onAccountSessionCleared();
            }
        }
    }
}
