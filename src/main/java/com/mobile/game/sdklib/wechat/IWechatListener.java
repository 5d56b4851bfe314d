/*
 * Callbacks for WeChat share, authorisation and payment outcomes, each passed on with its raw
 * errCode.
 */
package com.mobile.game.sdklib.wechat;

/**
 * Receives the WeChat results that WechatReceiver routes.
 */
public interface IWechatListener {
    void onWeChatShare();

    void onWechatAuthResult(int errCode, String state);

    void onWechatPayResponse(int errCode, String payJson, boolean isServerPay);
}
