/*
 * Starts a payment through PayApi on the UI thread. The order string is URL-decoded as UTF-8 and
 * parsed as JSON, and its order_no, pay_data and resp_pay_type fields, together with the caller's
 * channel, fill a ReqParams. A new TengchunPayResult is set as the result listener before toPay is
 * called. Empty input and any decoding, parsing or missing-field error are only logged, and
 * nothing is returned to the caller.
 */
package com.mobile.game.sdklib.tengchun;

import android.app.Activity;

import com.bellebex.commonlib.utils.LogLevel;
import com.bellebex.commonlib.utils.LogUtil;
import com.tengtren.api.PayApi;
import com.tengtren.api.dto.ReqParams;

import java.net.URLDecoder;

import org.json.JSONObject;

public class TengchunPay {

    public static final String TAG = "TengchunPay";

    public static void pay( Activity activity, String orderUrl, String payChannel) {

        // The whole body runs on the UI thread, so errors are logged there and never reach the
        // caller of pay.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (orderUrl == null || orderUrl.equals("") ) {
                    LogUtil.print(LogLevel.DEBUG, TAG, "支付异常：orderinfo 是空的 ");
                    return;
                }

                try {
                    //解码对象
                    String decodedOrder = URLDecoder.decode(orderUrl, "UTF-8");

                    // getString throws JSONException when a key is absent. For example, "%7B%7D"
                    // decodes to "{}" and the lookup of order_no fails, so the catch below runs
                    // and no payment request is sent.
                    JSONObject jsonObject = new JSONObject(decodedOrder);
                    //单号  必填
                    String orderNo = jsonObject.getString("order_no");
                    //支付数据  必填
                    String payData = jsonObject.getString("pay_data");

                    //支付方式  必填
                    String payType = jsonObject.getString("resp_pay_type");

                    ReqParams reqParams = new ReqParams();
                    reqParams.payData = payData;
                    reqParams.payType = payType;
                    reqParams.orderNo = orderNo;
                    // payChannel comes from the caller's argument, not from the decoded order
                    // JSON.
                    reqParams.payChannel = payChannel;

                    //设置支付回调
                    PayApi.getInstance().setPayResultListener(new TengchunPayResult());
                    //调用支付
                    PayApi.getInstance().toPay(reqParams);

                    LogUtil.print(LogLevel.INFO, "tengtren", "调用tengtren");

                } catch (Exception e) {
                    // Any exception stops the payment at this point and is only logged.
                    LogUtil.printExceptionInfo(e);
                }
            }
        });
    }
}
