/*
 * Runs a bound service whose binder turns each incoming call from another process into an event
 * posted on the default EventBus, carrying the call's arguments unchanged. Nothing is returned to
 * the caller and nothing is stored here, so the classes subscribed to those events decide what
 * each call does.
 */
package com.zalvidor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mobile.game.sdklib.event.AccountInfoEvent;
import com.mobile.game.sdklib.event.CloudApiEvent;
import com.mobile.game.sdklib.event.CloudConfigEvent;
import com.mobile.game.sdklib.event.CloudCookieEvent;
import com.mobile.game.sdklib.event.CloudStartGameEvent;
import com.mobile.game.sdklib.event.GameLogoutEvent;
import com.mobile.game.sdklib.event.LoginSuccessEvent;
import com.mobile.game.sdklib.event.SDKConfigEvent;
import com.mobile.game.sdklib.event.YidunHeartBeatEvent;
import com.mobile.game.sdklib.event.YidunTokenEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * YidunClient 的服务，将收到的调用转为 EventBus 事件
 */
public class YidunClientService extends Service {
    private static final String TAG = YidunClientService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // The binder holds no state, so any instance the system hands to clients behaves the same,
        // and all of them post to the one default bus.
        return new YidunClientBinder();
    }

    /**
     * Each method posts on the thread that received the binder call, and an event posted while no
     * subscriber is registered for its class is not kept for later delivery.
     */
    static class YidunClientBinder extends IYidunClientAidlInterface.Stub {
        private static final String TAG = YidunClientBinder.class.getSimpleName();

        @Override
        public void sendYidunHeartData(String deviceId, byte[] dataJson) {
            EventBus.getDefault().post(new YidunHeartBeatEvent(deviceId, dataJson));
        }

        @Override
        public void sendYidunToken(String businessId, String productId, String token) {
            EventBus.getDefault().post(new YidunTokenEvent(businessId, productId, token));

        }

        @Override
        public void startCloudGame(long spaceInfoId) {
            EventBus.getDefault().post(new CloudStartGameEvent(spaceInfoId));
        }

        @Override
        public void updateStCookie(String cookie) {
            EventBus.getDefault().post(new CloudCookieEvent(cookie));
        }

        @Override
        public void setCloudApi(String url) {
            EventBus.getDefault().post(new CloudApiEvent(url));
        }

        @Override
        public void updateAccountInfo(String accountInfo) {
            EventBus.getDefault().post(new AccountInfoEvent(accountInfo));
        }

        @Override
        public void logout() {
            // No arguments arrive, so the event only signals that the call happened.
            EventBus.getDefault().post(new GameLogoutEvent());
        }

        @Override
        public void loginSuccess(String stCookie, String userName, String nickName) {
            EventBus.getDefault().post(new LoginSuccessEvent(stCookie, userName, nickName));
        }

        @Override
        public void updateConfig(String paramInfo) {
            EventBus.getDefault().post(new CloudConfigEvent(paramInfo));
        }

        @Override
        public void updateSDKConfig(boolean useOfficialSDK, boolean useCloudSDK) {
            // Both flags go into a single event, so a subscriber receives them together rather
            // than as two separate updates.
            EventBus.getDefault().post(new SDKConfigEvent(useOfficialSDK, useCloudSDK));
        }
    }
}
