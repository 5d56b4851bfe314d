/*
 * Calls SDKMain's pay once for each PayPlatformType and checks from the captured Android log which
 * channel handler ran and how the result came back. Each call passes the type's numeric value as
 * productId and a URL-encoded order string as productName, then idles the main looper so posted
 * callbacks run. logsSince keeps a read cursor into ShadowLog's shared list, so each pay sees only
 * the lines it produced. It keeps only the router's, PyzSDK's and the WeChat library's tags.
 */
package com.dordavia.sdk.st;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dordavia.sdk.PayParam;
import com.dordavia.sdk.PyzSDK;
import com.dordavia.sdk.SDKCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** PyzSDK hands the game's config to SDKMain, which routes each channel; results reach onResult. */
@RunWith(RobolectricTestRunner.class)
public class SDKMainTest {
    /**
     * Index of the first ShadowLog entry not yet returned. It only moves forward, so lines from
     * init or an earlier pay never show up in a later result.
     */
    private int read;

    private List<String> logsSince() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        List<String> out = new ArrayList<>();
        for (int i = read; i < logs.size(); i++) {
            ShadowLog.LogItem it = logs.get(i);
            // Each kept line is formatted as "tag: msg", the same form as the strings in the
            // expected table.
            if (it.tag.equals("pay") || it.tag.equals("PyzSDK") || it.tag.startsWith("MicroMsg")) out.add(it.tag + ": " + it.msg);
        }
        // The cursor moves past filtered-out lines too, so they are not scanned again.
        read = logs.size();
        return out;
    }

    private List<String> pay(Activity activity, PayPlatformType type, String order) throws Exception {
        PayParam param = new PayParam();
        // Only productId chooses the channel; the same order text goes to every type.
        param.productId = String.valueOf(type.value());
        param.productName = URLEncoder.encode(order, "UTF-8");
        SDKMain.getInstance().pay(activity, param);
        // The do body always runs at least once, so every type gets one idle. Only ALIPAY keeps
        // polling every 20 ms, for up to 20 s, until the newest log line carries the PyzSDK tag,
        // which is the tag of its expected last line.
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (type == PayPlatformType.ALIPAY && System.currentTimeMillis() < end
                && !ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).tag.equals("PyzSDK"));
        return logsSince();
    }

    @Test
    public void payRoutesEachChannelAndResultsReachPyzSdk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config's WechatAPPID "wxgame" is the appId that the next assertion expects in the
        // WeChat API creation line.
        PyzSDK.getInstance().init(activity, "{\"WechatAPPID\":\"wxgame\",\"AgentID\":\"1\",\"appId\":\"9\"}");
        // Reading the logs here also moves the cursor past init, so the first pay starts clean.
        assertTrue(logsSince().contains("MicroMsg.PaySdk.WXFactory: createWXAPI, appId = wxgame, checkSignature = true"));
        String fail = "PyzSDK: onResult code = " + SDKCode.CODE_PAY_FAIL + " msg = ";
        String wxAbsent = "MicroMsg.SDK.WXApiImplV10: sendReq failed for wechat app signature check failed";
        // Rows are indexed by PayPlatformType.ordinal(), so they must follow the enum's
        // declaration order. Column 0 is the router's "pay:" line and column 1 is a prefix of the
        // last kept line.
        String[][] expected = {
                {"ali pay", fail + "alipay failure"},
                {"wx pay", wxAbsent},
                {"wx wft mini program pay", "PyzSDK: key = token_id value = t1"},
                {"wx now pay wap", fail + "nowpay 02,null,not paid: appid=wxo"},
                {"wx native pay", wxAbsent},
                {"ali now pay", fail + "alipay now 02,not paid: appid=wxo"},
                {"wx tengtren pay", fail + "tengtren CANCEL,null,not paid: o1 (WX)"},
                {"ali tengtren pay", fail + "tengtren CANCEL,null,not paid: o1 (ALI)"}};
        for (PayPlatformType t : PayPlatformType.values()) {
            // TENGTREN types get a JSON order and the others a query string. For example, the mini
            // program row ends on "key = token_id value = t1", taken from that query.
            List<String> logs = pay(activity, t, t.name().contains("TENGTREN")
                    ? "{\"order_no\":\"o1\",\"pay_data\":\"d\",\"resp_pay_type\":\"H5\"}"
                    : "appid=wxo&prepayid=pp&mini_programid=gh_1&orderid=o1&token_id=t1");
            assertEquals("pay: " + expected[t.ordinal()][0], logs.get(0));
            // startsWith allows extra detail after the expected prefix, such as the order text
            // that follows "not paid: ".
            assertTrue(t + " " + logs, logs.get(logs.size() - 1).startsWith(expected[t.ordinal()][1]));
        }
        // A Tengtren order that is no JSON fails the pay.
        List<String> logs = pay(activity, PayPlatformType.WECHAT_TENGTREN_PAY, "order_no=o1");
        assertTrue(logs.toString(), logs.get(logs.size() - 1).startsWith(fail + "tengtren"));
    }
}
