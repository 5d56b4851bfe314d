/*
 * Runs two TengchunPay orders and checks, through the "Game" log tag, that only the order naming a
 * resp_pay_type reaches the pay result callback, where it is logged as a cancelled, unpaid order.
 */
package com.mobile.game.sdklib.tengchun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bellebex.commonlib.utils.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TengchunPayTest {
    @Test
    public void unpaidAnswerIsLoggedAndIncompleteOrderStartsNoPay() throws Exception {
        // Logging must be on for LogUtil output to reach ShadowLog, which the assertion reads.
        LogUtil.setEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This order has no resp_pay_type, and it produces neither of the result lines.
        TengchunPay.pay(activity, URLEncoder.encode("{\"order_no\":\"o1\",\"pay_data\":\"d\"}", "UTF-8"), "WX");
        TengchunPay.pay(activity, URLEncoder.encode(
                "{\"order_no\":\"o2\",\"pay_data\":\"d\",\"resp_pay_type\":\"H5\"}", "UTF-8"), "ALI");
        // Runs the callbacks the pays left queued on the main looper before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Game")) {
            if (i.msg.startsWith("支付结果回调") || i.msg.startsWith("stpay")) results.add(i.msg);
        }
        assertEquals(List.of("支付结果回调 | CANCEL,null,not paid: o2 (ALI)", "stpay | 交易状态:取消"), results);
    }
}
