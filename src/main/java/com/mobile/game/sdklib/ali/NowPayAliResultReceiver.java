/*
 * Turns an iPayNow Alipay result into one log line and one EventBus PayEvent. The text is built
 * once by IPayNowPayResult.describe and used for both.
 */
package com.mobile.game.sdklib.ali;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.mobile.game.sdklib.event.PayEvent;
import com.mobile.game.sdklib.utils.SDKLogPrinter;
import com.mobile.game.sdklib.wechat.IPayNowPayResult;

import org.greenrobot.eventbus.EventBus;

/**
 * The Alipay-through-iPayNow result: logged, and posted as a PayEvent of channel 1 (Alipay);
 * "00" is paid.
 */
public class NowPayAliResultReceiver implements ReceivePayResult {
    @Override
    public void onIpaynowTransResult(ResponseParams result) {
        String msg = IPayNowPayResult.describe(result);
        SDKLogPrinter.print(msg);
        // A null respCode counts as not paid.
        EventBus.getDefault().post(new PayEvent(1, "00".equals(result.respCode), msg));
    }
}
