/*
 * Runs in-game purchases against AccountServer. Each test creates and logs in an account, sets the
 * server's route for a pay type, calls doPay, taps a pay entry in the order dialog and then checks
 * what the SDK passed on. Two Robolectric shadows record this: LogUtil.print is replaced so each
 * line lands in logs, and BaseReq's constructor is wrapped so each WeChat request lands in wx.
 * instrumentedPackages lets those shadows apply to classes outside the usual instrumented set.
 * Both lists are static, so the shadows can reach them, and they are cleared in setUp.
 */
package com.game.sdk.lib.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.game.sdk.lib.AccountRig;
import com.game.sdk.lib.R;
import com.game.sdk.lib.activity.PayWebViewActivity;
import com.game.sdk.lib.bean.OrderPayInfo;
import com.game.sdk.lib.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;

/** In-game purchase from GameSDKHelper.doPay through the order dialog and generateOrder on the
 * stand-in server, to each pay route. The SDK's log (off in this build) and what it sends to the
 * real WeChat API (no WeChat app here, so the API refuses) are recorded on the way. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.game.sdk.lib.util", "com.tencent.mm.opensdk.modelbase.BaseReq"},
    shadows = {OrderPayTest.Log.class, OrderPayTest.WeChatReq.class})
public class OrderPayTest {
  // Copy-on-write, so streaming it inside waitFor never meets a concurrent modification while
  // lines are appended.
  static final List<String> logs = new CopyOnWriteArrayList<>();
  static final List<Object> wx = new CopyOnWriteArrayList<>();
  private AccountRig rig;
  // Filled by doPay's failure callback. pay() requires it to stay empty.
  private final List<String> failed = new ArrayList<>();
  // Positional fields: price "6.00", server name "S1" and role "Hero" are what the dialog shows.
  private final OrderPayInfo order = new OrderPayInfo("r1", "Hero", "6.00", "s1", "S1", "60 gems", "G1", "x");

  @Implements(LogUtil.class)
  public static class Log {
    @Implementation public static void print(String text) {
      logs.add(text);
    }
  }

  /** Each request the SDK builds for the real WeChat API is kept as it is made. */
  @Implements(BaseReq.class)
  public static class WeChatReq {
    @RealObject BaseReq real;

    @Implementation protected void __constructor__() {
      // The real constructor runs first, so the request is fully initialised before it is kept.
      Shadow.invokeConstructor(BaseReq.class, real);
      wx.add(real);
    }
  }

  @Before public void setUp() throws Exception {
    logs.clear();
    wx.clear();
    rig = new AccountRig(0);
  }

  @After public void tearDown() {
    rig.close();
  }

  /** Logged in, the order dialog shows the order; a tap on a pay type's icon or title closes it. */
  private void pay(int payType, String route, int view) {
    // No phone is bound, but the real name is verified before login.
    rig.account("payer", "pw123456", null, true);
    rig.login("payer", "pw123456");
    // The server picks the route for this pay type. These tests pair 1 with the Alipay entries and
    // 2 with the WeChat ones.
    rig.server.setPayRoute(payType, route);
    rig.sdk.doPay(order, () -> failed.add("failed"));
    rig.settle();
    assertEquals("S1 - Hero", rig.text(R.id.tv_sdk_order_pay_server_info));
    assertEquals("金额：6.00元", rig.text(R.id.tv_sdk_order_pay_price));
    rig.click(view);
    // The tap closes the dialog, so the price label is the sign that it has gone.
    rig.waitFor(() -> !rig.shown(R.id.tv_sdk_order_pay_price));
    assertEquals(List.of(), failed);
  }

  private String log(String prefix) {
    // Waits until some line has the prefix, then returns the first such line.
    rig.waitFor(() -> logs.stream().anyMatch(l -> l.startsWith(prefix)));
    return logs.stream().filter(l -> l.startsWith(prefix)).findFirst().get();
  }

  private static String weChatLog() {
    StringBuilder all = new StringBuilder();
    // Only the WeChat library's own log tags start with "MicroMsg"; the SDK's lines go to logs
    // instead.
    for (ShadowLog.LogItem i : ShadowLog.getLogs()) if (i.tag.startsWith("MicroMsg")) all.append(i.msg).append('\n');
    return all.toString();
  }

  @Test public void notLoggedInFailsWithoutDialog() {
    // No login happened, so the failure callback must run at once and no dialog may open.
    rig.sdk.doPay(order, () -> failed.add("failed"));
    rig.settle();
    assertEquals(List.of("failed"), failed);
    assertFalse(rig.shown(R.id.tv_sdk_order_pay_price));
  }

  @Test public void alipayHandsServerOrderToPayTask() {
    pay(1, "app", R.id.tv_order_pay_alipay_title);
    // substring(13) drops the prefix "orderInfo  = ", which is 13 characters long.
    String sent = log("orderInfo  = ").substring(13);
    assertTrue(sent, sent.startsWith("app_id=2021000000000000&biz_content=%7B%22out_trade_no%22%3A%22SO"));
    assertTrue(sent, sent.contains("%22total_amount%22%3A%226.00%22") && sent.contains("&sign="));
    // payV2 ran in the real Alipay package, which cannot pay here (no Alipay app): its own failure.
    String result = log("java pay status = ");
    assertFalse(result, result.startsWith("java pay status = 9000"));
  }

  @Test public void wechatAppPaySendsPayReqFromServerFields() {
    pay(2, "app", R.id.iv_sdk_order_pay_wechat);
    // The first PayReq built during the pay.
    PayReq req = (PayReq) wx.stream().filter(o -> o instanceof PayReq).findFirst().get();
    assertEquals("wx0standinapp", req.appId);
    assertEquals("1900000000", req.partnerId);
    assertTrue(req.prepayId.startsWith("wxSO"));
    assertEquals("Sign=WXPay", req.packageValue);
    assertTrue(req.nonceStr.length() > 0 && req.timeStamp.length() > 0);
    // The signature must be 32 uppercase hex characters.
    assertTrue(req.sign.matches("[0-9A-F]{32}"));
    // Sent to the real API, which refuses: no WeChat app here to check the signature against.
    assertTrue(weChatLog(), weChatLog().endsWith("sendReq failed for wechat app signature check failed\n"));
  }

  @Test public void wechatMiniProgramPayLaunchesMiniProgram() {
    pay(2, "mini", R.id.tv_order_pay_wechat_title);
    WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) wx.stream()
        .filter(o -> o instanceof WXLaunchMiniProgram.Req).findFirst().get();
    assertEquals("gh_0standin", req.userName);
    // The path carries the server's order id and the 6.00 amount.
    assertTrue(req.path, req.path.matches("pages/pay/index\\?orderid=SO\\d+&rechargeamount=6\\.00"));
    assertEquals(0, req.miniprogramType);
    // Sent on an API of the order's own appid, which the real package refuses here (no WeChat app).
    assertTrue(weChatLog(), weChatLog().matches("(?s).*<init>, appId = wx0standinmini,.*sendReq failed[^\n]*\n"));
  }

  @Test public void nowPayGetsUnpaidAnswer() {
    pay(2, "nowpay", R.id.iv_sdk_order_pay_wechat);
    // The 6.00 order is sent as mhtOrderAmt=600, the amount in hundredths.
    assertTrue(log("now pay info = ").matches("now pay info = appId=standin-nowpay&mhtOrderNo=SO\\d+.*&mhtOrderAmt=600.*"));
    // Blocks until the cancelled-status line is logged.
    log("交易状态:取消");
    assertFalse(logs.toString(), logs.stream().anyMatch(l -> l.startsWith("交易状态:成功")));
  }

  @Test public void h5PayOpensServerPageAndResultOkClosesDialog() throws Exception {
    pay(1, "h5", R.id.iv_sdk_order_pay_alipay);
    ShadowActivity.IntentForResult started = shadowOf(rig.activity).getNextStartedActivityForResult();
    // The SDK starts the page for a result, and this request code is handed back to it below.
    assertEquals(39318, started.requestCode);
    ActivityController<PayWebViewActivity> page = Robolectric.buildActivity(PayWebViewActivity.class, started.intent).setup();
    WebView web = (WebView) ((ViewGroup) page.get().findViewById(R.id.ll_sdk_web_view_layout)).getChildAt(0);
    String url = shadowOf(web).getLastLoadedUrl();
    assertTrue(url, url.startsWith(rig.server.baseUrl() + "h5pay/SO"));
    // The page is loaded with the server's base URL as its Referer.
    assertEquals(rig.server.baseUrl(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
    // Fetched directly from the server, the page must report the order as unpaid.
    try (InputStream in = new URL(url).openStream()) {
      assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("未支付"));
    }
    // The game's activity is covered by the page; back from it, the page finishes with RESULT_OK,
    // which the host hands to the SDK before the game's activity resumes: no order dialog is shown.
    rig.sdk.onGameActivityPause(rig.activity);
    page.pause().resume();
    assertTrue(page.get().isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
    // The page's result is passed on with the original request code, as a host's onActivityResult
    // would do.
    rig.sdk.onGameActivityResult(rig.activity, started.requestCode, Activity.RESULT_OK, null);
    rig.sdk.onGameActivityResume(rig.activity);
    rig.settle();
    // The order dialog stays closed after resume, and the ball is still present.
    assertFalse(rig.shown(R.id.tv_sdk_order_pay_price));
    assertNotNull(rig.ball());
  }
}
