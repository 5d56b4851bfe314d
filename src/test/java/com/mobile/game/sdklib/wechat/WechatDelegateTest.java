/*
 * Tests WechatDelegate against a proxy IWXAPI that records each request instead of reaching
 * WeChat. Results are then fed back as the broadcasts the callback activities send, and a
 * WechatReceiver forwards them to a listener that records them as strings. setUp must init the
 * delegate before swapping its wxApi field, and must register the receiver for the auth, pay and
 * share actions before any deliver call. The now-WAP pay path reports through EventBus PayEvents
 * instead.
 */
package com.mobile.game.sdklib.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.mobile.game.sdklib.event.PayEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** WeChat login, share and pay through WechatDelegate; results arrive as WXEntryActivity and
 * WXPayEntryActivity broadcast them, and reach the listener GameActivityDelegate gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WechatDelegateTest {
    private Activity activity;
    private final WechatDelegate delegate = new WechatDelegate();
    /**
     * Holds the requests passed to the proxy's sendReq, in call order.
     */
    private final List<BaseReq> sent = new ArrayList<>();
    /**
     * Holds listener callbacks as strings, such as "auth 0 code-1" or "pay 1 receipt-1 true".
     */
    private final List<String> heard = new ArrayList<>();
    public final List<PayEvent> events = new ArrayList<>();

    @Subscribe
    public void onPay(PayEvent e) {
        events.add(e);
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        delegate.init(activity, "wxapp");
        // WeChat itself is not on the device: its API records what the delegate sends.
        IWXAPI wx = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (p, m, a) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) a[0]);
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        Field f = WechatDelegate.class.getDeclaredField("wxApi");
        f.setAccessible(true);
        // Set after init, so the recording proxy replaces whatever API init created and is the one
        // later calls use.
        f.set(delegate, wx);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mobile.game.wechat.auth");
        filter.addAction("com.mobile.game.wechat.pay");
        filter.addAction("com.mobile.game.wechat.share");
        activity.registerReceiver(new WechatReceiver(delegate, new IWechatListener() {
            public void onWeChatShare() { heard.add("share"); }
            public void onWechatAuthResult(int errCode, String state) { heard.add("auth " + errCode + " " + state); }
            public void onWechatPayResponse(int errCode, String payJson, boolean isServerPay) {
                heard.add("pay " + errCode + " " + payJson + " " + isServerPay);
            }
        }), filter);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The broadcast the callback activities send. */
    private void deliver(String action, Bundle extras) {
        // setPackage limits the broadcast to this app; idling the main looper then runs the
        // receiver before the method returns.
        activity.sendBroadcast(new Intent("com.mobile.game.wechat." + action)
                .setPackage(activity.getPackageName()).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets errCode first and then serialises the response into extras, since the receiver reads
     * the code from the bundle.
     */
    private Bundle resp(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return b;
    }

    @Test
    public void loginSendsAuthRequestAndAuthResultsReachListener() {
        delegate.signIn();
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_base,snsapi_userinfo", req.scope);
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "code-1";
        deliver("auth", resp(ok, BaseResp.ErrCode.ERR_OK));
        deliver("auth", resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        deliver("auth", resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED));
        // The listener's codes differ from WeChat's: OK becomes 0 with the auth code as state,
        // user cancel becomes 2 and auth denied becomes 1, both with an empty state.
        assertEquals(List.of("auth 0 code-1", "auth 2 ", "auth 1 "), heard);
    }

    @Test
    public void shareRequestsAndShareResult() throws Exception {
        // Scene 1 maps to a chat session, and scene 2 (below) maps to the timeline.
        delegate.shareText(1, "hello");
        File png = new File(activity.getCacheDir(), "cap.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Native graphics mode lets this encode a real PNG, so the capture share has image and
            // thumbnail bytes to send.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        delegate.shareCapture(2, png.getPath());
        delegate.shareWebpage(1, "https://example.org/a", "T", "D", 0);
        SendMessageToWX.Req text = (SendMessageToWX.Req) sent.get(0);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.scene);
        SendMessageToWX.Req cap = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, cap.scene);
        assertTrue(((WXImageObject) cap.message.mediaObject).imageData.length > 0);
        assertTrue(cap.message.thumbData.length > 0);
        SendMessageToWX.Req web = (SendMessageToWX.Req) sent.get(2);
        assertEquals("https://example.org/a", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
        assertEquals("T", web.message.title);
        // A capture that is no image is dropped; a page whose thumbnail is an XML drawable goes without one.
        delegate.shareCapture(2, new File(activity.getCacheDir(), "none.png").getPath());
        delegate.shareWebpage(1, "https://example.org/b", "T", "D", com.game.sdk.lib.R.drawable.st_bg_dialog);
        assertEquals(4, sent.size());
        assertEquals(null, ((SendMessageToWX.Req) sent.get(3)).message.thumbData);

        Bundle failed = new Bundle();
        failed.putBoolean("wechat_share", false);
        // A false wechat_share flag reaches no listener; only the true one is reported.
        deliver("share", failed);
        Bundle done = new Bundle();
        done.putBoolean("wechat_share", true);
        deliver("share", done);
        assertEquals(List.of("share"), heard);
    }

    @Test
    public void appAndMiniProgramPayRequestsAndPayResultsReachListener() throws Exception {
        // The URL-encoded query string is decoded into PayReq fields, and the empty sign stays
        // empty rather than null.
        delegate.pay(URLEncoder.encode("appid=wxo&partnerid=p1&prepayid=pp&package=Sign=WXPay"
                + "&noncestr=n&timestamp=9&sign=", "UTF-8"));
        PayReq req = (PayReq) sent.get(0);
        assertEquals("wxo", req.appId);
        assertEquals("pp", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("", req.sign);

        delegate.miniProgramPay(URLEncoder.encode("appid=wxmini&mini_programid=gh_1&orderid=o1", "UTF-8"), activity);
        // The mini-program request goes out on an API of the order's own appid (WeChat is absent).
        StringBuilder wx = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) if (i.tag.startsWith("MicroMsg")) wx.append(i.msg).append('\n');
        boolean miniSent = wx.toString().matches("(?s).*appId = wxmini.*sendReq.*");
        assertTrue(miniSent);

        PayResp ok = new PayResp();
        ok.returnKey = "receipt-1";
        // The listener codes here are: OK gives 1 with the returnKey and true for isServerPay,
        // ERR_COMM gives 2 and user cancel gives 3, both with an empty payJson and false.
        deliver("pay", resp(ok, BaseResp.ErrCode.ERR_OK));
        deliver("pay", resp(new PayResp(), BaseResp.ErrCode.ERR_COMM));
        deliver("pay", resp(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL));
        // Any other code is a failure too, no longer an empty result the receiver fails on.
        deliver("pay", resp(new PayResp(), BaseResp.ErrCode.ERR_UNSUPPORT));
        assertEquals(List.of("pay 1 receipt-1 true", "pay 2  false", "pay 3  false", "pay 2  false"), heard);
    }

    @Test
    public void nowWapPayUnpaidBecomesWechatPayEvent() throws Exception {
        // The unpaid now-WAP order is posted as a failed PayEvent on channel 2, carrying the
        // cancelled-status message.
        delegate.nowWapPay(URLEncoder.encode("mhtOrderNo=42", "UTF-8"), activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals(2, events.get(0).getPayChannel());
        assertFalse(events.get(0).isPayResult());
        assertEquals("交易状态:取消", events.get(0).getPayMessage());
    }
}
